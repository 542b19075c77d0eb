package Common;

import android.content.Intent;
import android.os.Bundle;

/**
 * The engine's view of the platform: EngineActivity creates one and hands it its calls.
 */
public class PlatformBase {

    protected EngineActivity mActivity;

    public void Init(EngineActivity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    /**
     * Whether the activity's own handling of the button runs too.
     */
    public boolean isNeedCallSuper(String btnTag) {
        return true;
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
