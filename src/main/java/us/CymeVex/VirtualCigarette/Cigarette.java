/*
 * Burns a cigarette only while a finger rests on it: a touch down shows the smoke and posts the
 * burn runnable on the main-thread handler, which shortens the tobacco view and re-posts itself,
 * and lifting or cancelling hides the smoke and removes that runnable. The step and the smoke size
 * come from two preference booleans read once in onCreate, so a change made elsewhere shows only
 * on a newly opened screen.
 */
package us.CymeVex.VirtualCigarette;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class Cigarette extends Activity {

	private SharedPreferences prefs;
	private View cigarette, tobacco, smoke;
	private Handler handler = new Handler();
	/**
	 * Pixels cut per tick, truncated by integer division: for example, a 350 px tobacco gives 3,
	 * so burning out takes 117 ticks rather than 100.
	 */
	private int step;

	// Every 100 ms the tobacco part gets one step shorter; when nothing is left the screen closes.
	private Runnable burn = new Runnable() {
		@Override
		public void run() {
			ViewGroup.LayoutParams params = Cigarette.this.tobacco.getLayoutParams();
			params.height -= Cigarette.this.step;
			// The height is cut before the check, so the tick that reaches 0 or below closes the
			// screen instead of laying out that height, and the return skips the re-post.
			if (params.height <= 0) {
				Toast.makeText(Cigarette.this, "The cigarette is burnt out", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			Cigarette.this.tobacco.setLayoutParams(params);
			Cigarette.this.handler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_cigarette);

		this.prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		this.cigarette = findViewById(R.id.cigarette);
		this.tobacco = findViewById(R.id.tobacco);
		this.smoke = findViewById(R.id.smoke);

		// A whole cigarette takes 100 steps, about 10 s of holding; "faster" doubles each step.
		this.step = this.tobacco.getLayoutParams().height / 100;
		if (this.prefs.getBoolean("faster", false)) {
			this.step *= 2;
		}
		if (this.prefs.getBoolean("amount", false)) {
			this.smoke.getLayoutParams().width *= 2;
			this.smoke.getLayoutParams().height *= 2;
		}

		this.cigarette.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						Cigarette.this.smoke.setVisibility(View.VISIBLE);
						Cigarette.this.handler.postDelayed(burn, 100);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						Cigarette.this.smoke.setVisibility(View.INVISIBLE);
						Cigarette.this.handler.removeCallbacks(burn);
						break;
				}
				// Returning true claims the down event, and that is what lets this view receive
				// the later up and cancel events.
				return true;
			}
		});
	}
}
