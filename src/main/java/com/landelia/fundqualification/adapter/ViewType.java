/*
 * Row kinds whose ordinals LessonAdapter uses as RecyclerView view type ids.
 */
package com.landelia.fundqualification.adapter;

enum ViewType {
    TYPE_CHAPTER,
    TYPE_LESSON
}
