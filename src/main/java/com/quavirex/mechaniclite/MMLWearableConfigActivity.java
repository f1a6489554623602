/*
 * Shows one screen of the watch-face settings, chosen by the OPTION_CODE extra: -2 or a missing
 * code opens the info panel, -3 opens the about panel, 0 to 2 load variant names and images for
 * the scrolling picker, and any other code closes the activity. onCreate fills the view fields and
 * the static image array before it attaches the adapter, because every list row reads that array
 * when it is bound. A click on a row returns the row's index to the caller as a string extra under
 * result code 1, then finishes. A Play services client for the Wearable API is connected in
 * onStart and released in onStop.
 */
package com.quavirex.mechaniclite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public class MMLWearableConfigActivity extends Activity
        implements WearableListView.ClickListener,
        WearableListView.OnScrollListener {

    private TextView variantsHeader;
    private TextView infoHeader;
    private TextView aboutHeader;
    private WearableListView variantsPicker;
    private BoxInsetLayout variantsContainer;
    private ScrollView infoPanel;
    private ScrollView aboutPanel;
    private TextView infoText;
    private TextView aboutText;
    private TextView copyrightsText;
    private TextView gCopyrightsText;

    /**
     * Built at the end of onCreate and connected only between onStart and onStop.
     */
    private GoogleApiClient apiClient;

    /**
     * Labels for the picker rows, loaded in onCreate only for option codes 0 to 2; the adapter
     * indexes it by list position.
     */
    private String[] variantNames;
    /**
     * Static so the nested static row class can read it in bind(); it needs a drawable at every
     * index of variantNames, so it must have at least as many entries.
     */
    static TypedArray optionImages;
    int selectedIndex;

    /**
     * Replaces the picker with the about panel, titled with the option label, and decodes each
     * logo bitmap from resources into its image view.
     */
    private void showAboutPanel(String optionLabel) {

        // Runs first so the picker and its header are hidden and the text colours are reset before
        // this panel sets its own header colour and text.
        resetPanels();

        aboutPanel.setVisibility(View.VISIBLE);
        aboutHeader.setTextColor(Color.parseColor("#232323"));
        aboutHeader.setText(optionLabel);

        ImageView wearLogo = this.findViewById(R.id.wf_logo);
        wearLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        wearLogo = this.findViewById(R.id.ampm_icon);
        wearLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mml_ampm_logo));

        wearLogo = this.findViewById(R.id.htl_logo);
        wearLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mml_htl_logo));

    }

    /**
     * Prepares the screen for either text panel: white background, picker and header removed from
     * layout with GONE, both body texts grey (#808080) and the info header dark (#232323). It does
     * not touch the visibility of the info or about panel, so each show method makes only its own
     * panel visible.
     */
    private void resetPanels() {
        variantsContainer.setBackgroundColor(Color.WHITE);
        variantsPicker.setVisibility(View.GONE);
        variantsHeader.setVisibility(View.GONE);
        int hiddenColor = Color.parseColor("#808080");
        infoText.setTextColor(hiddenColor);
        aboutText.setTextColor(hiddenColor);
        int activeColor = Color.parseColor("#232323");
        infoHeader.setTextColor(activeColor);
    }

    /**
     * Shows the info panel with the option label as its title and the body text from
     * R.string.txt_more_custom, then loads the awear logo into its image view.
     */
    private void showInfoPanel(String optionLabel) {

        resetPanels();

        infoPanel.setVisibility(View.VISIBLE);
        infoHeader.setText(optionLabel);
        infoText.setText(getResources().getString(R.string.txt_more_custom));

        ImageView awearLogo = this.findViewById(R.id.awear_logo);
        awearLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.awear_logo));
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onAbsoluteScrollChange(int amount) {
        // Keep the header moving along with the list
        float y = Math.min(-amount, 0);
        // The header only moves up: an amount of 40 gives -40, while a negative amount such as -10
        // gives 10, which is clamped to 0, so the header never drops below its laid-out place.
        variantsHeader.setTranslationY(y);
    }

    /**
     * Required by OnScrollListener; this activity reacts only to absolute scroll changes.
     */
    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {
    }

    @Override
    public void onScroll(int scroll) {
    }

    /**
     * One row of the variant list: a label and a circled image. onCenterPosition() restores the
     * full radius and an opaque label, and onNonCenterPosition() shrinks the radius to 75% and dims
     * the label to half alpha, each over 150 ms when animated.
     */
    private static class VariantItemView extends LinearLayout
            implements WearableListView.OnCenterProximityListener {
        private final TextView label;
        private final CircledImageView image;
        private final ObjectAnimator labelDimAnimator;
        private final ObjectAnimator radiusShrinkAnimator;
        private final float normalRadius;
        private final float shrunkRadius;
        private final AnimatorSet shrinkAnimation;
        private final AnimatorSet growAnimation;
        private final ObjectAnimator labelBrightenAnimator;
        private final ObjectAnimator radiusGrowAnimator;
        /**
         * Stays -1 until bind() runs; onClick reads it to report which variant the row shows.
         */
        private int boundIndex = -1;

        public VariantItemView(Context context) {
            super(context);
            View.inflate(context, R.layout.variant_picker_item, this);
            label = findViewById(R.id.variantLabel);
            image = findViewById(R.id.variantImage);

            // The radius from the inflated layout is the full size that growing returns to; for
            // example 40 px shrinks to 30 px.
            normalRadius = image.getCircleRadius();
            shrunkRadius = normalRadius * 0.75f;

            // These first values are replaced before each animated start by the view's current
            // radius and alpha, so a reversal midway continues from where the other animation
            // stopped.
            radiusShrinkAnimator = ObjectAnimator.ofFloat(image, "circleRadius", normalRadius, shrunkRadius);
            labelDimAnimator = ObjectAnimator.ofFloat(label, "alpha", 1.0f, 0.5f);

            shrinkAnimation = new AnimatorSet().setDuration(150);
            shrinkAnimation.playTogether(radiusShrinkAnimator, labelDimAnimator);

            radiusGrowAnimator = ObjectAnimator.ofFloat(image, "circleRadius", shrunkRadius, normalRadius);
            labelBrightenAnimator = ObjectAnimator.ofFloat(label, "alpha", 0.5f, 1.0f);

            growAnimation = new AnimatorSet().setDuration(150);
            growAnimation.playTogether(radiusGrowAnimator, labelBrightenAnimator);
        }

        private int getBoundIndex() {
            return boundIndex;
        }

        /**
         * Holders are reused, so each bind overwrites the label, the circle background (taken from
         * optionImages at the same index) and the stored index of the row shown before.
         */
        private void bind(String item, int index) {
            label.setText(item);
            image.setBackground(optionImages.getDrawable(index));
            boundIndex = index;
        }

        @Override
        public void onCenterPosition(boolean animate) {
            if (animate) {
                // Cancelling the opposite animation first keeps both from writing radius and alpha
                // at once; a grow already running is left to finish rather than restarted.
                shrinkAnimation.cancel();
                if (!growAnimation.isRunning()) {
                    // Starting from the current values means a row halfway shrunk, say radius 35
                    // of 40, grows from 35 instead of jumping to 30 first.
                    radiusGrowAnimator.setFloatValues(image.getCircleRadius(), normalRadius);
                    labelBrightenAnimator.setFloatValues(label.getAlpha(), 1.0f);
                    growAnimation.start();
                }
            } else {
                growAnimation.cancel();
                image.setCircleRadius(normalRadius);
                label.setAlpha(1.0f);
            }
        }

        /**
         * Mirror of onCenterPosition(): it cancels growing and heads for the shrunk radius and half alpha.
         */
        @Override
        public void onNonCenterPosition(boolean animate) {
            if (animate) {
                growAnimation.cancel();
                if (!shrinkAnimation.isRunning()) {
                    // As in onCenterPosition, dimming starts from the current alpha, so a label at
                    // 0.8 fades to 0.5 without first jumping to 1.0.
                    radiusShrinkAnimator.setFloatValues(image.getCircleRadius(), shrunkRadius);
                    labelDimAnimator.setFloatValues(label.getAlpha(), 0.5f);
                    shrinkAnimation.start();
                }
            } else {
                shrinkAnimation.cancel();
                image.setCircleRadius(shrunkRadius);
                label.setAlpha(0.5f);
            }
        }
    }

    /**
     * Keeps the typed row view so onClick can call getBoundIndex() and the adapter can call bind()
     * without casting itemView.
     */
    private static class VariantHolder extends WearableListView.ViewHolder {
        private final VariantItemView variantView;

        public VariantHolder(VariantItemView variantView) {
            super(variantView);
            this.variantView = variantView;
        }
    }

    /**
     * Binds variant names by list position; the row's image comes from the static optionImages at
     * that same position.
     */
    private class VariantAdapter extends WearableListView.Adapter {
        private final String[] items;

        public VariantAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public VariantHolder onCreateViewHolder(ViewGroup parent, int type) {
            VariantItemView variantView = new VariantItemView(parent.getContext());
            return new VariantHolder(variantView);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            VariantHolder itemHolder = (VariantHolder) holder;
            String item = items[position];

            selectedIndex = position;
            itemHolder.variantView.bind(item, position);

            // Extra margin above the first item and below the last one
            RecyclerView.LayoutParams params =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int margin = (int) MMLWearableConfigActivity.this.getResources().getDimension(R.dimen.digital_config_color_picker_item_margin);
            // With a single item, position 0 takes the first branch, so that item gets only the
            // top margin.
            if (position == 0) {
                params.setMargins(0, margin, 0, 0);
            } else if (position == items.length - 1) {
                params.setMargins(0, 0, 0, margin);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            // Fresh params on every bind keep a recycled row from carrying the margin of an
            // earlier position.
            itemHolder.itemView.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_config);

        variantsHeader = findViewById(R.id.headerVariants);
        infoHeader = findViewById(R.id.headerInfo);
        aboutHeader = findViewById(R.id.headerAbout);
        variantsPicker = findViewById(R.id.variants_picker);
        variantsContainer = findViewById(R.id.contentVariants);
        infoPanel = findViewById(R.id.contentInfoPanel);
        aboutPanel = findViewById(R.id.contentAboutPanel);
        infoText = findViewById(R.id.textInfoContent);
        aboutText = findViewById(R.id.textAboutContent);
        copyrightsText = findViewById(R.id.textCopyrights);
        gCopyrightsText = findViewById(R.id.textGCopyrights);

        Intent incomingIntent = getIntent();
        String optionLabel;
        if (incomingIntent != null) {
            optionLabel = "";
            // When OPTION_NAME is empty the header keeps its current text and the panels get an
            // empty title.
            if (!incomingIntent.getStringExtra("OPTION_NAME").equals("")) {
                optionLabel = incomingIntent.getStringExtra("OPTION_NAME");
                variantsHeader.setText(optionLabel);
            }
            // A missing OPTION_CODE falls back to -2 and so opens the info panel.
            int optionCode = incomingIntent.getIntExtra("OPTION_CODE", -2);
            switch (optionCode) {
                case -2:
                    showInfoPanel(optionLabel);
                    break;
                case -3:
                    showAboutPanel(optionLabel);
                    break;
                case 0:
                    // Codes 0, 1 and 2 each load a matching pair of name and image arrays, which
                    // must line up index for index.
                    variantNames = getResources().getStringArray(R.array.ar_cnf_bg);
                    optionImages = getResources().obtainTypedArray(R.array.cnf_imgs_bg_images);
                    break;
                case 1:
                    variantNames = getResources().getStringArray(R.array.ar_cnf_accent_colors);
                    optionImages = getResources().obtainTypedArray(R.array.cnf_imgs_accent_colors);
                    break;
                case 2:
                    variantNames = getResources().getStringArray(R.array.ar_cnf_hands);
                    optionImages = getResources().obtainTypedArray(R.array.cnf_imgs_hands);
                    break;
                default:
                    // finish() only schedules closing, so the rest of onCreate still runs.
                    finish();
                    break;
            }
        }

        // On non-round screens, pad the start edge of the content.
        variantsContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                if (!windowInsets.isRound()) {
                    view.setPaddingRelative(getResources()
                                    .getDimensionPixelSize(R.dimen.content_padding_start), view.getPaddingTop(),
                            view.getPaddingEnd(), view.getPaddingBottom());
                }
                // Passing the insets on lets the view apply its own inset handling after the
                // padding change.
                return view.onApplyWindowInsets(windowInsets);
            }
        });

        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // re-measuring when items change.
        variantsPicker.setHasFixedSize(true);
        variantsPicker.setClickListener(this);
        variantsPicker.addOnScrollListener(this);
        variantsPicker.setAdapter(new VariantAdapter(variantNames));

        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int cause) {

                    }

                    @Override
                    public void onConnected(Bundle connectionHint) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {

                    }
                })
                .addApi(Wearable.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the client is connected only while the activity
        // is started.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        if ((null != apiClient) && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // A variant was clicked: hand its index back to the caller.
        int index = ((VariantHolder) viewHolder).variantView.getBoundIndex();

        Intent sendIntent = new Intent();
        // The index travels as a string, for example 3 becomes "3", and the caller parses it back
        // with Integer.parseInt.
        sendIntent.putExtra("VARIANT_CODE", "" + index);

        // Result code 1 is the value the caller checks for; it is neither RESULT_OK (-1) nor
        // RESULT_CANCELED (0).
        setResult(1, sendIntent);

        finish();
    }

}
