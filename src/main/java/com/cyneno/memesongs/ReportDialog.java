package com.cyneno.memesongs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ReportDialog {

    Context context;
    
    /**
     * Last reason code chosen, overwritten on each report; the server receives the copy passed to
     * insertData, not this field.
     */
    String reportType;

    /**
     * Builds and shows a new dialog on every call; the button details are captured by the
     * listeners and sent unchanged with whichever reason is chosen, and nothing is sent until a
     * reason is confirmed.
     */
    public void showDialog(final Context c, final int buttonID, final String name, final String imageURL, final String imageURL2, final String sound, final String tabId) {

        context = c;

        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_report);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setDimAmount(0.5f);
        // Copying the current attributes first keeps every other window setting and only makes the
        // dialog full screen width, with its height following the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        ImageView cross = dialog.findViewById(R.id.cross);
        LinearLayout reportBtn = dialog.findViewById(R.id.reportBtn);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        RelativeLayout copyRightQuestionView = dialog.findViewById(R.id.copyRightQuestionView);
        RelativeLayout radioGroupView = dialog.findViewById(R.id.radioGroupView);
        final RelativeLayout copyRightText = dialog.findViewById(R.id.copyRightText);
        RelativeLayout yesBtn = dialog.findViewById(R.id.yesBtn);
        RelativeLayout noBtn = dialog.findViewById(R.id.noBtn);

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no option checked the id is -1 and findViewById returns null, so every
                // equals test below is false and the click does nothing; the dialog stays open.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = dialog.findViewById(selectedId);

                // Each branch compares the checked button with one option view; the four plain
                // reasons send at once, show a toast and close the dialog.
                if (dialog.findViewById(R.id.wrongTitle).equals(radioButton)) {

                    reportType = "WrongTitle";
                    insertData(c, buttonID, name, imageURL, imageURL2, sound, tabId,reportType );
                    Toast.makeText(c, c.getString(R.string.button_reported), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else if (dialog.findViewById(R.id.wrongLanguage).equals(radioButton)) {

                    reportType = "WrongLanguage";
                    insertData(c, buttonID, name, imageURL, imageURL2, sound, tabId,reportType );
                    Toast.makeText(c, c.getString(R.string.button_reported), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else if (dialog.findViewById(R.id.badQuality).equals(radioButton)) {

                    reportType = "BadQuality";
                    insertData(c, buttonID, name, imageURL, imageURL2, sound, tabId,reportType );
                    Toast.makeText(c, c.getString(R.string.button_reported), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else if (dialog.findViewById(R.id.inappropriateContent).equals(radioButton)) {

                    reportType = "InappropriateContent";
                    insertData(c, buttonID, name, imageURL, imageURL2, sound, tabId,reportType );
                    Toast.makeText(c, c.getString(R.string.button_reported), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else if (dialog.findViewById(R.id.copyRight).equals(radioButton)) {

                    radioGroupView.setVisibility(View.INVISIBLE);
                    copyRightQuestionView.setVisibility(View.VISIBLE);

                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The report is posted before the email draft is built, so it reaches
                            // the server even when no mail app can open the draft.
                            reportType = "CopyRight";
                            insertData(c, buttonID, name, imageURL, imageURL2, sound, tabId,reportType );

                            String emailaddress[] = {"copyright@apphost.example"};
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            // The bare mailto data limits ACTION_SENDTO to email apps; recipient,
                            // subject and body come from the extras.
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, emailaddress);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Copyright Infringement Notice");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Please notice this button is infringing copyrights:\n\nButton Name: " + name + "\nButton ID: " + buttonID);
                            // Without an email app the user is told, and the dialog closes.
                            try {
                                c.startActivity(emailIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(c, c.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                            dialog.dismiss();

                        }
                    });


                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyRightText.setVisibility(View.VISIBLE);
                            copyRightQuestionView.setVisibility(View.INVISIBLE);
                        }
                    });

                }
            }
        });

        dialog.show();
    }


    /**
     * The POST is not awaited: success and failure are only logged, so callers show their
     * "reported" toast without knowing whether the server accepted it.
     */
    private void insertData(final Context context, final int buttonId, final String name, final String imageURL, final String imageURL2, final String sound, final String tabId,final String report_type) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://apphost.example/hostedfiles/sonstiges/getReports.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("###", response.toString());
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.i("###", error.toString());

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("buttonID", String.valueOf(buttonId));
                params.put("name", name);
                params.put("imageNormal", imageURL);
                params.put("imagePressed", imageURL2);
                params.put("sound", sound);
                params.put("tabName", tabId);
                params.put("packagename", context.getPackageName());
                // Unix time in whole seconds; integer division drops the milliseconds, so 1234567
                // ms becomes "1234".
                params.put("time", String.valueOf((System.currentTimeMillis() / 1000)));
                params.put("report_type",report_type);

                return params;
            }
        };

        // The request is sent only once it is added to the queue returned by ContentRequest.queue
        // for this context.
        ContentRequest.queue(context).add(stringRequest);

    }

}
