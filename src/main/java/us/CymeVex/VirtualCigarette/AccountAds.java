/*
 * Shows a full-screen promotion for another app, built from the intent extras "package", "title",
 * "description", "icon" and "promo". The activity finishes when the extras are missing or its
 * images cannot be read. Images come from drawable resource ids when both ids are non-zero.
 * Otherwise they come from the private files "icon" and "promo", which the caller must write
 * before starting this activity.
 */
package us.CymeVex.VirtualCigarette;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class AccountAds extends Activity {

	private ImageView close, icon, promo;
	private TextView title, description, install;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_ads);

		this.close = findViewById(R.id.close);
		this.icon = findViewById(R.id.icon);
		this.title = findViewById(R.id.title);
		this.description = findViewById(R.id.description);
		this.promo = findViewById(R.id.promo);
		this.install = findViewById(R.id.install);

		// With no extras there is nothing to show, so the else branch at the end finishes the
		// activity at once.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			String passedPackage = extras.getString("package");
			String titleS = extras.getString("title");
			String descriptionS = extras.getString("description");
			// A missing key reads as 0, and a 0 for either image selects the file-based image path
			// below.
			int iconInt = extras.getInt("icon", 0);
			int promoInt = extras.getInt("promo", 0);

			this.close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			this.title.setText(titleS);
			this.description.setText(descriptionS);
			this.install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The market: scheme needs an app that handles it; if startActivity throws,
					// the same details page is opened through the web store address instead.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + passedPackage));
						startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + passedPackage));
						startActivity(intent);
					}
				}
			});

			if (iconInt == 0 || promoInt == 0) {
				// Both streams are opened in try-with-resources so they close even when decoding
				// fails; a missing or unreadable file ends the activity.
				try (InputStream iconStream = this.openFileInput("icon");
						InputStream promoStream = this.openFileInput("promo")) {
					Bitmap bitmapicon = BitmapFactory.decodeStream(iconStream);
					Bitmap bitmappromo = BitmapFactory.decodeStream(promoStream);
					this.icon.setImageBitmap(bitmapicon);
					this.promo.setImageBitmap(bitmappromo);
				} catch (Exception e) {
					finish();
				}
			} else {
				this.icon.setImageResource(iconInt);
				this.promo.setImageResource(promoInt);
			}

		} else {
			finish();
		}
	}
}
