package com.telraria.magicbox.library.sort;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;

import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts the library's display ids (AppConstants.viewIds) by the books in
 * AppConstants.bookDataDictionary.
 */
public class SortingUtils {

    public static final int SORT_TITLE = 1;
    public static final int SORT_RECENT = 3;
    public static final int SORT_PRODUCT_ORDER = 4;
    public static final int SORT_AUTHOR = 5;

    /**
     * @return the sort the library uses when none is asked for: the user's current choice.
     */
    public static int getDefaultSortFilter() {
        return AppConstants.SORTING;
    }

    private static String text(String value) {
        return value == null ? "" : value.trim().toLowerCase();
    }

    private static int compareTitles(BookData a, BookData b) {
        return text(a.bookName).compareTo(text(b.bookName));
    }

    private static int compare(int sortType, BookData a, BookData b) {
        switch (sortType) {
            case SORT_RECENT:
                long timeA = a.lastModified == null ? Long.MIN_VALUE : a.lastModified.getTime();
                long timeB = b.lastModified == null ? Long.MIN_VALUE : b.lastModified.getTime();
                return Long.compare(timeB, timeA);
            case SORT_PRODUCT_ORDER:
                return Integer.compare(a.productOrder, b.productOrder);
            case SORT_AUTHOR:
                String authorA = text(a.authorName);
                String authorB = text(b.authorName);
                if (authorA.isEmpty() != authorB.isEmpty())
                    return authorA.isEmpty() ? 1 : -1;
                return authorA.compareTo(authorB);
            default:
                return compareTitles(a, b);
        }
    }

    /**
     * Sorts the display ids in place: 1 by title, 3 most recently used first, 4 by product order,
     * 5 by author with books without one last. Letters compare without case; equal books follow
     * by title and then keep their order. Ids with no book go last; any other sort leaves the
     * order as it is.
     */
    public static void sortBooks(final int sortType) {
        if (sortType != SORT_TITLE && sortType != SORT_RECENT && sortType != SORT_PRODUCT_ORDER && sortType != SORT_AUTHOR)
            return;
        Collections.sort(AppConstants.viewIds, new Comparator<String>() {
            @Override
            public int compare(String idA, String idB) {
                BookData a = AppConstants.bookDataDictionary.get(idA);
                BookData b = AppConstants.bookDataDictionary.get(idB);
                if (a == null || b == null)
                    return a == null ? (b == null ? 0 : 1) : -1;
                int result = SortingUtils.compare(sortType, a, b);
                return result != 0 ? result : compareTitles(a, b);
            }
        });
    }
}
