/*
 * Captures the generic type List<PracticeTabModel> for Gson, which erasure would otherwise lose,
 * when KnowTreeCallback parses.
 */
package app.fragment;

import com.google.gson.reflect.TypeToken;
import com.fenvorix.spk.model.PracticeTabModel;

import java.util.List;

public class KnowTreeListToken extends TypeToken<List<PracticeTabModel>> {

    public final KnowTreeCallback callback;

    public KnowTreeListToken(KnowTreeCallback callback) {
        this.callback = callback;
    }
}
