/*
 * Shows one promotion taken from the "promo_detail" argument: an image, location, formatted end
 * date, an HTML long description with working links, a terms row, and the list of shops in the
 * promotion. onCreateView reads the promo; initUI configures the image loader, binds the views,
 * fills them through setFields and attaches the shop adapter. Tapping a shop row or the terms row
 * replaces content_frame with a detail or web view fragment on the back stack. onTextLinkClick
 * opens a clicked link string with an ACTION_VIEW intent.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.SearchPromoAdapter;
import com.tortalin.android.font.TextLinkClickListener;
import com.tortalin.android.image.SearchDetailsPromoImageLoader;
import com.tortalin.android.search.PromoObj;
import com.tortalin.android.search.ShopObj;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.android.widget.MovementCheck;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pritarel.capitastar.china.R;

import java.io.Serializable;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class SearchPromoFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextLinkClickListener {

    /**
     * Static, so every instance of this fragment shares these fields. The most recent one wins.
     */
    private static boolean dialogIsShown = false;

    private static ProgressDialog loadingDialog;

    private ListView promo_list;

    private SearchPromoAdapter arrayAdapter;

    private View view;

    /**
     * Null when the argument is missing; initUI then leaves all fields unfilled and attaches no
     * adapter.
     */
    private PromoObj promo;

    // UI
    // View
    private ImageView imageview;

    private TextView location;

    private TextView enddate;

    private View tnc_view;

    private TextView tnc;

    private View list_section;

    private TextView section_title;

    private TextView long_desc;

    // Image loader
    private SearchDetailsPromoImageLoader promoImageLoader;

    // Data
    private String tenant_name;

    private int tenantID;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Init view
        view = inflater.inflate(R.layout.android_search_promo, container, false);

        // Check from bundle
        if (getArguments().containsKey("promo_detail")) {
            // Requires getArguments() to be non-null.
            promo = (PromoObj) getArguments().getSerializable("promo_detail");
        }

        // Init UI
        initUI(view);
        FlurryAgent.logEvent("Go to member benefits screen");

        // Change action bar title
        if (promo != null) {
            // The title is changed only when the display name passes the string check; otherwise
            // the action bar keeps its previous title.
            if (StringUtil.checkStringForNullEmpty(promo.getDisplay_name())) {
                setActionBarTitle(promo.getDisplay_name());
            }
        }

        // Let the fragment know it is having action bar
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Sets the title text and then applies the font to that same title.
     */
    private void setActionBarTitle(final String title) {
        Capitastar.changeActionBarTitle(getActivity(), title, "fonts/HelvLight-Regular.ttf");
        ActionBarFont.changeFont(getActivity(), title);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check Crash
        checkForCrashes();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Check Crash
    private void checkForCrashes() {
        // Called on each resume with automatic upload of stored crash reports.
        CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    private void initUI(View view) {

        // initialise imageview
        imageview = (ImageView) view.findViewById(R.id.iv_search_shop_image);
        // Must run before setFields below, because setFields displays the image through the same
        // loader instance that this call configures.
        initPromomageLoader();

        // initialise view
        location = (TextView) view.findViewById(R.id.tv_search_shop_location_value);
        enddate = (TextView) view.findViewById(R.id.tv_search_shop_openinghours_value);
        tnc_view = view.findViewById(R.id.layout_search_shop_tnc);
        tnc_view.setOnClickListener(this);

        list_section = view.findViewById(R.id.layout_search_promo_section);
        // The section title is the standard text1 view inside the section header layout, not a
        // view of the fragment layout itself.
        section_title = (TextView) list_section.findViewById(android.R.id.text1);
        long_desc = (TextView) view.findViewById(R.id.tv_search_shop_text_value);

        // init listview
        promo_list = (ListView) view.findViewById(R.id.lv_promo);
        promo_list.setOnItemClickListener(SearchPromoFragment.this);

        if (promo != null) {
            // The terms row shows only when the promo has a terms value, which onClick later
            // opens.
            if (StringUtil.checkStringForNullEmpty(promo.getTnc())) {
                tnc_view.setVisibility(View.VISIBLE);
            } else {
                tnc_view.setVisibility(View.GONE);
            }

            // Set fields
            setFields(promo.getLarge_image(), promo.getMall_name(), promo.getEnd_date(),
                    promo.getLong_desc(), promo.getShops());

            // Set section title
            section_title.setText(getString(R.string.search_details_shops_promo));

            // Set adapter
            arrayAdapter = new SearchPromoAdapter(getActivity(),
                    R.layout.android_search_promo_item, promo.getShops());
            // The adapter gets the same promo.getShops() list that onItemClick indexes, so row
            // positions match list indexes.
            promo_list.setAdapter(arrayAdapter);
        }
    }

    private void initPromomageLoader() {
        // The promotion drawable appears while loading and for empty URIs, and views are reset
        // before each load.
        DisplayImageOptions options = new DisplayImageOptions.Builder() //
                .showImageOnLoading(R.drawable.promotion_2x) //
                .showImageForEmptyUri(R.drawable.promotion_2x) //
                .cacheInMemory(true) //
                .resetViewBeforeLoading(true) //
                .build();
        // Five loader threads and a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()) //
                .threadPoolSize(5) //
                .discCacheSize(50 * 1024 * 1024) //
                .defaultDisplayImageOptions(options) //
                .writeDebugLogs() //
                .build();
        promoImageLoader = SearchDetailsPromoImageLoader.getInstance_2();
        promoImageLoader.init(config);
    }

    private void setFields(String image_url, String location_str, String enddate_str,
            String longDesc_str, List<ShopObj> shops_list) {

        // The image view is shown right away while loading; the failure callback hides it again if
        // the load fails.
        if (StringUtil.checkStringForNullEmpty(image_url)) {
            // Load image
            SearchDetailsPromoImageLoader.getInstance_2().displayImage(image_url, imageview,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            imageview.setVisibility(View.GONE);
                        }
                    });
            imageview.setVisibility(View.VISIBLE);
        } else {
            imageview.setVisibility(View.GONE);
        }

        if (StringUtil.checkStringForNullEmpty(location_str)) {
            location.setText(location_str);
        }

        // The raw end date is reformatted by DateTimeUtil before display.
        if (StringUtil.checkStringForNullEmpty(enddate_str)) {
            enddate.setText(DateTimeUtil.parse_dateMMM_utc2(enddate_str));
        }

        if (StringUtil.checkStringForNullEmpty(longDesc_str)) {
            // Links already present in the HTML are collected as URLSpans before setText. With an
            // autolink mask, setText runs Linkify, which removes existing URLSpans; the loop below
            // puts them back at their original offsets.
            Spanned html = Html.fromHtml(StringUtil.checkURLinString(longDesc_str));
            Object urls[] = html.getSpans(0, html.length(), URLSpan.class);

            long_desc.setAutoLinkMask(Linkify.ALL);
            long_desc.setMovementMethod(new MovementCheck(getActivity()));
            long_desc.setText(html);

            // The cast relies on TextView storing auto-linked text as a SpannableString.
            SpannableString ss = (SpannableString) long_desc.getText();

            for (int i = 0; i < urls.length; i++) {
                URLSpan span = (URLSpan) urls[i];

                int end = html.getSpanEnd(span);
                int start = html.getSpanStart(span);
                int flags = html.getSpanFlags(span);

                ss.setSpan(span, start, end, flags);
            }
        }

        if (shops_list != null) {
            // An empty list hides both the section header and the list. A null list leaves their
            // visibility as the layout set it.
            if (shops_list.size() <= 0) {
                list_section.setVisibility(View.GONE);
                promo_list.setVisibility(View.GONE);
            } else {
                list_section.setVisibility(View.VISIBLE);
                promo_list.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the terms row is handled; clicks on any other view fall through to default.
        switch (v.getId()) {

            case R.id.layout_search_shop_tnc:
                if (promo != null) {
                    if (StringUtil.checkStringForNullEmpty(promo.getTnc())) {
                        Bundle arguments = new Bundle();
                        // The terms value is passed as the web view's URL, with the terms title
                        // and a "from" tag of "promo".
                        arguments.putString("url", promo.getTnc());
                        arguments.putString("actionbar_title",
                                getString(R.string.search_details_tnc));
                        arguments.putString("from", "promo");

                        Fragment fragment = new ShowWebView();
                        fragment.setArguments(arguments);

                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                                .addToBackStack(null).commit();
                    }
                }
                break;

            default:
                break;
        }
    }

    // Open website
    private void setWebsite(final String title, String url) {
        // Only non-null, non-empty values are forwarded.
        if (url != null && url.length() > 0) {
            showWebview(url, title);
        }
    }

    /**
     * Normalizes the URL through getOpenUrl and opens ShowWebView in content_frame on the back
     * stack.
     */
    public void showWebview(String title, String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", getOpenUrl(url));
        arguments.putString("actionbar_title", title);

        Fragment fragment = new ShowWebView();
        fragment.setArguments(arguments);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null)
                .commit();
    }

    // Get url
    public String getOpenUrl(String url) {
        String final_url = url;
        if (!final_url.equals("")) {
            String show_string = url.trim();
            int index_link = show_string.indexOf("://");
            if (index_link > 0) {
                final_url = show_string;
            } else if (!show_string.isEmpty()) {
                final_url = "http://" + show_string;
            }
        }
        return final_url;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (promo != null) {
            Bundle arguments = new Bundle();
            // The cast requires each shop object to be Serializable at run time.
            arguments.putSerializable("shop_detail", (Serializable) promo.getShops().get(position));

            Fragment fragment = new SearchDetailFragment();
            fragment.setArguments(arguments);

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onTextLinkClick(View textView, String clickedString) {
        // The clicked text is parsed as a URI and handed to whichever activity handles ACTION_VIEW
        // for it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(clickedString));
        startActivity(intent);
    }
}
