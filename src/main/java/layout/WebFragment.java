package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.gus.sinans.R;
import com.zensatec.client.MainActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; renaming one side leaves the field null or
     * false after a restore.
     */
    private static final String ARG_PARAM1 = "url";
    private static final String ARG_PARAM2 = "html";
    private static final String ARG_PARAM3 = "param3";

    private String url;
    private String html;
    private boolean mParam3;

    private OnFragmentInteractionListener mListener;

    private WebView webView;

    public WebFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url Parameter 1, the page to open (may be null).
     * @param html Parameter 2, the HTML body to show when there is no url (may be null).
     * @param param3 Parameter 3.
     * @return A new instance of fragment WebFragment.
     */
    public static WebFragment newInstance(String url, String html, boolean param3) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, url);
        args.putString(ARG_PARAM2, html);
        args.putBoolean(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor, so url and
        // html stay null and nothing loads.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
            html = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_web, container, false);

        // webView stays null until this runs, which is why loadUrl and loadHtml check it and do
        // nothing when called earlier.
        webView = (WebView) v.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // the PayPal form is submitted and the payment page loader runs by script
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // pages and their redirects stay in this view; the shop's success page ends the order
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every page that finishes, redirects included, so onOrderSuccess fires
                // each time a matching page ends. getActivity is null once detached, and
                // instanceof then fails. The parameter url hides the field.
                if (url != null && url.contains("/success.php") && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onOrderSuccess();
                }
            }
        });

        // A url wins over html, and an empty url counts as none. With both null the view stays
        // blank.
        if (url != null && !url.equals("")) {
            loadUrl();
        } else if (html != null) {
            loadHtml();
        }

        return v;
    }

    /**
     * Only stores the value; call loadUrl to show it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void loadUrl() {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void loadHtml() {
        if (webView != null && html != null) {
            // With a null base URL, relative links in the HTML have nothing to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the listener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed after detach does nothing and the activity is not held.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
