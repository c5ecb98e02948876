/*
 * Builds an intent that opens a web address.
 */
package lib.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Ready-made intents.
 */
public class IntentUtil {

    /**
     * Opens url in the browser.
     */
    public static Intent getExplorerIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With this category, only activities that accept browser links match the intent.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }
}
