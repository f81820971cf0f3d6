/*
 * Asks the user once for ad consent, saves the answer in a private preferences file, and applies
 * it before ads start. init must be called first: it loads the saved choice and either shows the
 * dialog or goes straight to initConsent. The accept and decline buttons save the choice, apply
 * it, and replace the prompt text with a result message and a close button. initConsent casts the
 * context to MainActivity and its application to MyApplication, so init must receive that
 * activity.
 */
package com.dalraren.pondokgame.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalraren.pondokgame.MainActivity;
import com.dalraren.pondokgame.MyApplication;
import com.dalraren.pondokgame.R;

public class ConsentAd {

    private static final String PREF_FILE_NAME = "PrefFile";
    /**
     * Also the default when no value is stored, so a first launch always shows the dialog.
     */
    private static final int CONSENT_NOT_PROVIDED = 0;
    private static final int CONSENT_ACCEPTED = 1;
    private static final int CONSENT_DECLINED = 2;

    private int consentProvided;
    private Context fContext;
    private SharedPreferences sharedPref;

    /**
     * The key is the package name followed by the consent_pref_key string; reads and writes both
     * use it so they always match.
     */
    private String getPrefKey() {
        return fContext.getPackageName() + fContext.getString(R.string.consent_pref_key);
    }

    public void showDialog() {

        final Dialog consentDialog = new Dialog(fContext);
        // Back presses and outside taps cannot close the dialog; only the closeWindow button
        // dismisses it.
        consentDialog.setCancelable(false);
        consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentDialog.setContentView(R.layout.dialog_consent_ad);

        final TextView textView = (TextView) consentDialog.findViewById(R.id.textView);
        final TextView textView2 = (TextView) consentDialog.findViewById(R.id.textView2);
        final TextView textViewAccepted = (TextView) consentDialog.findViewById(R.id.textViewAccepted);
        final TextView textViewDeclined = (TextView) consentDialog.findViewById(R.id.textViewDeclined);

        final Button agreeButton = (Button) consentDialog.findViewById(R.id.agreeButton);
        final Button noAgreeButton = (Button) consentDialog.findViewById(R.id.noAgreeButton);
        final Button closeWindow = (Button) consentDialog.findViewById(R.id.closeWindow);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The choice is saved before ads are set up, so on later launches init skips the
                // dialog.
                final SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), ConsentAd.CONSENT_ACCEPTED);
                editor.apply();

                initConsent(ConsentAd.CONSENT_ACCEPTED);

                // INVISIBLE keeps the buttons' layout space, while the prompt texts below use GONE
                // and give theirs up.
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);

                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewAccepted.setVisibility(View.VISIBLE);
            }
        });

        noAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), ConsentAd.CONSENT_DECLINED);
                editor.apply();

                initConsent(ConsentAd.CONSENT_DECLINED);

                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);

                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewDeclined.setVisibility(View.VISIBLE);
            }
        });

        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentDialog.dismiss();
            }
        });

        consentDialog.show();

        // LinkMovementMethod makes links inside these texts clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textViewAccepted.setMovementMethod(LinkMovementMethod.getInstance());
        textViewDeclined.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void init(final Context aContext) {
        fContext = aContext;

        sharedPref = fContext.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);

        // A missing key reads back as CONSENT_NOT_PROVIDED, which routes to the dialog.
        consentProvided = sharedPref.getInt(

                getPrefKey()
                , CONSENT_NOT_PROVIDED

        );

        if (consentProvided == CONSENT_NOT_PROVIDED) {

            showDialog();
        } else {

            initConsent(consentProvided);
        }
    }

    /**
     * Only a declined choice turns the NPA flag on. For example, a stored 2 gives setNPA(true) and
     * a stored 1 gives setNPA(false). Ads are then started with initAds.
     */
    public void initConsent(int consentProvided) {
        ((MyApplication) fContext.getApplicationContext()).setNPA(consentProvided == CONSENT_DECLINED);

        ((MainActivity) fContext).initAds();
    }
}
