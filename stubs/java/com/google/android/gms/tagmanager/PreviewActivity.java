// Stand-in for Tag Manager's preview screen: a plain activity, used by the app only as a class.
package com.google.android.gms.tagmanager;

import android.app.Activity;

public class PreviewActivity extends Activity {
}
