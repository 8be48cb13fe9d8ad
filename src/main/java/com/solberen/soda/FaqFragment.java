/*
 * Shows the FAQ as a full-screen dialog that lists numbered question and answer pairs.
 * onCreateDialog inflates the layout, sets the translated title, fills the list through
 * setupListView and wires the close icon. The dialog is kept in a field so the click listener can
 * dismiss the same instance that was returned. Each answer is a format string that receives the
 * support link.
 */
package com.solberen.soda;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.soda.adapters.FaqListAdapter;
import com.solberen.soda.models.FaqItem;

import java.util.ArrayList;

public class FaqFragment extends TrackedDialogFragment
{
    private Dialog faqDialog = null;
    public static final String TAG = FaqFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(KR.get("layout/solberen_soda_faq"), null);
        // Hardware back presses on this view are reported under this fragment's tag.
        Analytics.setHardwareBackTracker(view, TAG, getActivity());
        
        TextView faqTitle = (TextView) view.findViewById(KR.get("id/solberen_soda_faq_title_textView"));
        faqTitle.setText(Xlate.getTranslation("solberen.soda.menuinfo.faq", getActivity().getApplicationContext()));
        setupListView(view);
        faqDialog = new Dialog(getActivity(), KR.get("style/SolberenSodaAlertDialog"));
        faqDialog.setContentView(view);
        // Sets the full-screen flag on the dialog's own window, so the status bar is hidden while
        // the FAQ shows.
        faqDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        ImageView closeIcon = (ImageView) view.findViewById(KR.get("id/solberen_soda_faq_close_button"));
        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The close tap is logged before the dialog is dismissed.
                Analytics.sendEvent("FAQ", "CloseX", null, FaqFragment.this.getActivity());
                faqDialog.dismiss();
            }
        });

        return faqDialog;
    }
    
    private void setupListView(View view)
    {
        ListView lv = (ListView) view.findViewById(KR.get("id/solberen_soda_faqListView"));
        
        ArrayList<FaqItem> items = new ArrayList<FaqItem>();
        
        // the query key is "solberen.soda.faq.question" and "solberen.soda.faq.answer" plus a number.
        Integer i = 1; // start with 1.
        
        String supportLink = Xlate.getTranslation("solberen.soda.support.link", getActivity());
        String rQuestion;
        String rAnswer;
        // Reads question N and answer N for N = 1, 2, 3 and so on through Xlate.getTranslation.
        // The first number at which either lookup fails the loop test ends the list, so the keys
        // must be numbered with no gaps. A later pair after a gap is never read.
        while ((rQuestion = Xlate.getTranslation(String.format("solberen.soda.faq.question%s", i), getActivity().getApplicationContext())) != "" &&
                (rAnswer = Xlate.getTranslation(String.format("solberen.soda.faq.answer%s", i), getActivity().getApplicationContext())) != "") {
            try {
                // With answer "Visit %s" and link L this gives "Visit L". An answer that needs a
                // second argument throws; that pair is logged and left out, but the count still
                // moves on to the next number.
                rAnswer = String.format(rAnswer, supportLink);
                FaqItem entry = new FaqItem();
                entry.setQuestion(rQuestion);
                entry.setAnswer(rAnswer);
                items.add(entry);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "setupListView - Error formatting answer " + i + ", text: " + rAnswer + 
                        ", support link: " + supportLink + ", error: " + e.getMessage(), e);
            }
            i++;
        }
        // The adapter receives the collected items in key order.
        FaqListAdapter adapter = new FaqListAdapter(getActivity(), KR.get("id/solberen_soda_faqListView"), items);
        lv.setAdapter(adapter);
    }
}
