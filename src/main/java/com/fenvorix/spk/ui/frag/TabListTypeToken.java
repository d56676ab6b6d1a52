/*
 * Captures the generic type List<PracticeTabModel> for Gson so ExamTreeCallback can turn the
 * reply's data string into tab models.
 */
package com.fenvorix.spk.ui.frag;

import com.google.gson.reflect.TypeToken;
import com.fenvorix.spk.model.PracticeTabModel;

import java.util.List;

public class TabListTypeToken extends TypeToken<List<PracticeTabModel>> {
    public final ExamTreeCallback callback;

    public TabListTypeToken(final ExamTreeCallback callback) {
        super();
        this.callback = callback;
    }
}
