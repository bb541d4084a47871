/*
 * Base fragment that lazily takes a key from baseKey() and builds derived keys from it.
 */
package app.question;

import app.core.BaseFragment;
import app.core.BaseFragmentActivity;

import org.json.JSONObject;

public abstract class QuestionPosterBase extends BaseFragment {

    public JSONObject answerJson;
    public String posterKey;

    public final BaseFragmentActivity getHostActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    public abstract String baseKey();

    /**
     * Example: baseKey "q" gives "q-poster" here and "q[2]" from indexedKey("2"); baseKey is
     * called only while posterKey is null.
     */
    public final String posterKeyWithSuffix() {
        if (posterKey == null) posterKey = baseKey();
        return posterKey + "-poster";
    }

    public final String indexedKey(String suffix) {
        if (posterKey == null) posterKey = baseKey();
        return posterKey + "[" + suffix + "]";
    }
}
