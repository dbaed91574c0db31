/*
 * Holds the QuestionBankHelper singleton, built when getInstance first loads this class.
 */
package com.landelia.fundqualification.storage;

final class QuestionBankHelperHolder {
    public static final QuestionBankHelper instance = new QuestionBankHelper((byte) 0);
}
