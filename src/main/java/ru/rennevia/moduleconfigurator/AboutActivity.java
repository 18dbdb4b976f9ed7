/*
 * Shows the about screen. It sets the action bar title and fills one text view with the app's
 * version name and version code, both read from the package manager for this package.
 */
package ru.rennevia.moduleconfigurator;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings("deprecation")
public class AboutActivity extends AppCompatActivity {
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about);
        getSupportActionBar().setTitle(R.string.main_about);
		TextView tv = findViewById(R.id.about_versoin);
		
        try {
        	//проверка версии
			PackageInfo packageInfo = getPackageManager().getPackageInfo (getPackageName(), 0);
			// The VersionString resource is used as a format pattern, with the version name as its
			// first argument and the integer version code as its second.
			tv.setText(String.format(getResources().getString(R.string.VersionString)
					, packageInfo.versionName, packageInfo.versionCode));
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, setText is never called, so the view keeps whatever
			// text the layout gave it.
			e.printStackTrace();
		}
	}
}
