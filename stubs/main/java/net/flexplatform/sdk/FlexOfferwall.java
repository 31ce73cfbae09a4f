/*
 * Stand-in for the Flex offerwall SDK (net.flexplatform.sdk), an ad service that is not rebuilt here.
 * It shows no offers: it closes at once with RESULT_CANCELED and the "returnData" extra the app reads.
 */
package net.flexplatform.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FlexOfferwall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("returnData", "close"));
        finish();
    }
}
