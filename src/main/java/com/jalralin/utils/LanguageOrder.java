/*
 * Sorts language codes in place by a fixed preference list.
 */
package com.jalralin.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LanguageOrder {
    private static String[] languageOrder = {"zh", "en", "ru", "pt", "in", "es", "ar", "th", "ja", "ko"};

    public static void sortByLanguageOrder(List<String> languages) {
        final List<String> ordersList = Arrays.asList(languageOrder);

        Collections.sort(languages, (o1, o2) -> {
            // indexOf gives -1 for codes not in the list, so they sort first: ["en","fr","zh"]
            // becomes ["fr","zh","en"]. Collections.sort is stable, so unlisted codes keep their
            // input order.
            int index1 = ordersList.indexOf(o1);
            int index2 = ordersList.indexOf(o2);
            return index1 - index2;
        });
    }
}
