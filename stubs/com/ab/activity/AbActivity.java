// Stand-in for AndBase's AbActivity (outside library, not available here): a plain Activity.
package com.ab.activity;

import android.app.Activity;

public class AbActivity extends Activity {
}
