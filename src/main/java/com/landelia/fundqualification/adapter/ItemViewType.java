/*
 * Row kind constants; MissionDetailAdapter subtracts one from each to get view types 0 and 1.
 */
package com.landelia.fundqualification.adapter;

final class ItemViewType {
    public static final int TYPE_CHAPTER = 0x00000001;
    public static final int TYPE_LEVEL = 0x00000002;

    protected ItemViewType() {
    }
}
