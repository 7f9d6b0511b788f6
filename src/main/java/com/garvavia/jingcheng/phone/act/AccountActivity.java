package com.garvavia.jingcheng.phone.act;

import android.app.Activity;

public class AccountActivity extends Activity {
}
