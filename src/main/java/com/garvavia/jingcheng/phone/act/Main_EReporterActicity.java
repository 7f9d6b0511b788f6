package com.garvavia.jingcheng.phone.act;

import android.app.Activity;

public class Main_EReporterActicity extends Activity {
}
