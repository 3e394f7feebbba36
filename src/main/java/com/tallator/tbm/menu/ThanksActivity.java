/*
 * Shows a thanks text, read from the thanks.txt asset, on a menu screen; onCreate sets the layout,
 * binds the text view, reads the file into thanksText and then displays it, so the file is read
 * before showThanks runs.
 */
package com.tallator.tbm.menu;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.tallator.tbm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ThanksActivity extends MenuActivity {

	// Views
	private TextView thanksView;

	// Variables
	private String thanksText = "";

	@Override
	public void onBackPressed() {
		// Runs the menu's back handling and then finishes this screen.
		super.onBackPressed();

		closeScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_thanks);

		bindViews();
		readThanksFile();
		showThanks();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
		case android.R.id.home:
			// User has tapped the Home button: toggle drawer
			toggleDrawer();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	/**
	 * Asigna la referencia a las vistas existentes.
	 */
	private void bindViews() {

		thanksView = (TextView) findViewById(R.id.thanks_txtThanks);

	}

	private String readThanksFile() {

		try {
			InputStream inputStream = getAssets().open("thanks.txt");
			// The asset is decoded as windows-1252, and each line gets a trailing "\n", so the
			// lines "a" and "b" become "a\nb\n".
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "windows-1252"));

			String strLine = bufferedReader.readLine();

			while (strLine != null) {

				thanksText = thanksText + strLine + "\n";
				strLine = bufferedReader.readLine();

			}

			bufferedReader.close();
		} catch (IOException e) {
			// On a read error, the text keeps whatever lines were read before it failed, possibly
			// none.
			e.printStackTrace();
		}

		return thanksText;
	}

	private void showThanks() {

		thanksView.setText(thanksText);

	}

	private void closeScreen() {

		this.finish();

	}

}
