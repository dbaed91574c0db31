package com.landelia.fundqualification.model;

/**
 * One downloaded video file of a course, as listed by VideoManagementActivity. Callers only cast
 * it and keep it in selection sets (identity equality); no members are read.
 */
public final class FileAttributes {
}
