package com.landelia.fundqualification.model;

/**
 * One row of a mission's level preview: a chapter header (isChapter) or a level with its
 * "chapter-level" number. The chapter name groups each level under its header.
 */
public final class ChapterItem {
    private String levelNumber;
    private String levelName;
    private String chapterName;
    private boolean isChapter;

    public ChapterItem(String levelNumber, String levelName, String chapterName, boolean isChapter) {
        this.levelNumber = levelNumber;
        this.levelName = levelName;
        this.chapterName = chapterName;
        this.isChapter = isChapter;
    }

    public final boolean isChapter() {
        return isChapter;
    }

    // A chapter header starts a group in the sticky-header list.
    public final boolean isGroupStart() {
        return isChapter;
    }

    public final String getChapterName() {
        return chapterName;
    }

    // The sticky header shows the chapter of the first visible row.
    public final String getTitle() {
        return chapterName;
    }

    public final String getLevelNumber() {
        return levelNumber;
    }

    public final String getLevelName() {
        return levelName;
    }
}
