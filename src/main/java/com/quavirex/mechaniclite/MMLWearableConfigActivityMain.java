/*
 * Shows the top-level settings menu, one row per entry of R.array.ar_cnf_wf, each row drawing the
 * variant currently chosen for that option. Chosen variants live in the static selectedVariants
 * array, seeded from WatchFaceConfig for the first three options, and each row's image comes from
 * the matching slot of variantImageSets. Clicking a row records it in clickedHolder and
 * selectedOption and starts MMLWearableConfigActivity for a result. A result with code 1 stores
 * the returned variant, redraws that row and sends the change as a DataMap through
 * WatchFaceConfig.updateConfig. A Wearable API client is connected between onStart and onStop.
 */
package com.quavirex.mechaniclite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

public class MMLWearableConfigActivityMain extends Activity
        implements WearableListView.ClickListener,
        WearableListView.OnScrollListener {
    private TextView headerText;
    static TypedArray optionImages;
    /**
     * One chosen variant index per menu row, indexed by row position; static, so it outlives this
     * activity instance. Its length of 5 also sizes variantImageSets, so the menu can have at most
     * five rows.
     */
    private static int[] selectedVariants = new int[]{0, 0, 0, 0, 0};
    /**
     * Filled by loadVariantImages in onCreate; bind() and setImage() draw from it.
     */
    private static TypedArray[] variantImageSets = new TypedArray[selectedVariants.length];

    private int selectedPosition;
    private String[] optionNames;
    /**
     * Row index of the last click, -1 before any; it picks the slot in selectedVariants and the
     * image set that a returned result updates, so it must still hold the clicked row when
     * onActivityResult runs.
     */
    private static int selectedOption = -1;
    private static int variantRequestCode = 1;

    /**
     * Set by onClick; updateSelectedImage redraws this holder, so a click must come before any
     * result.
     */
    private OptionHolder clickedHolder;

    private GoogleApiClient apiClient;

    /**
     * Maps the option code to a key (0 to BASE, 1 to SHAND_CLR, 2 to HANDS), puts the variant
     * under it and hands the one-entry DataMap with this activity's client to
     * WatchFaceConfig.updateConfig; option 1 with variant 4 sends SHAND_CLR = 4. Other codes leave
     * the key empty, show a toast and send nothing, though the clicked row has already been
     * redrawn.
     */
    private void sendConfigUpdate(int optionCode, int newVariantCode) {
        DataMap dataMap = new DataMap();

        String configKey = "";
        updateSelectedImage(newVariantCode);

        switch (optionCode) {
            case 0:
                configKey = "BASE";
                break;
            case 1:
                configKey = "SHAND_CLR";
                break;
            case 2:
                configKey = "HANDS";
                break;
            default:
                break;
        }
        if (configKey.equals("") || configKey == null) {
            Toast.makeText(this, "Update Error (#171).", Toast.LENGTH_SHORT).show();
            return;
        }
        dataMap.putInt(configKey, newVariantCode);
        WatchFaceConfig.updateConfig(apiClient, dataMap);
    }

    /**
     * Fills all five slots: 0 to 2 in option order, then the setup and logos sets in slots 3 and 4
     * for the current length of 5. bind() uses a row position directly as the slot index.
     */
    private void loadVariantImages() {
        variantImageSets[0] = this.getResources().obtainTypedArray(R.array.cnf_imgs_bg_images);
        variantImageSets[1] = this.getResources().obtainTypedArray(R.array.cnf_imgs_accent_colors);
        variantImageSets[2] = this.getResources().obtainTypedArray(R.array.cnf_imgs_hands);
        variantImageSets[variantImageSets.length - 2] = this.getResources().obtainTypedArray(R.array.cnf_imgs_setup);
        variantImageSets[variantImageSets.length - 1] = this.getResources().obtainTypedArray(R.array.cnf_imgs_logos);
    }

    /**
     * Starts the variant activity with the row's name and a code: the second-to-last row sends -2
     * (info panel), the last sends -3 (about panel) and every other row sends its own index. With
     * five names, rows 0 to 2 send 0 to 2, row 3 sends -2 and row 4 sends -3.
     */
    private void openOption(int selectedIndex) {
        selectedOption = selectedIndex;

        Intent startIntent = new Intent(this,
                com.quavirex.mechaniclite.MMLWearableConfigActivity.class);

        startIntent.putExtra("OPTION_NAME", optionNames[selectedIndex]);

        // The last two entries open the info and about panels
        selectedIndex = selectedIndex == optionNames.length - 2 ? -2 : selectedIndex;
        // A row already turned into -2 can never equal length-1, so at most one of the two
        // mappings applies.
        selectedIndex = selectedIndex == optionNames.length - 1 ? -3 : selectedIndex;
        startIntent.putExtra("OPTION_CODE", selectedIndex);

        startActivityForResult(startIntent, variantRequestCode);
    }

    /**
     * Redraws only the last clicked row; a row bound again later reads selectedVariants instead.
     */
    private void updateSelectedImage(int variantCode) {
        clickedHolder.setImage(variantCode);
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onAbsoluteScrollChange(int amount) {
        // Keep the header moving along with the list
        float y = Math.min(-amount, 0);
        // The header only moves up: 25 gives -25, while -15 gives 15, which is clamped to 0.
        headerText.setTranslationY(y);
    }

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
     * One menu row: a label and a circled image that shrinks to 72% radius with the label at 0.4
     * alpha away from the list centre and returns to full size and alpha at the centre, over 150
     * ms when animated.
     */
    private static class OptionItemView extends LinearLayout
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
         * Stays -1 until bind(); onClick reads it as the clicked option index.
         */
        private int boundIndex = -1;

        public OptionItemView(Context context) {
            super(context);
            View.inflate(context, R.layout.option_picker_item, this);
            label = findViewById(R.id.option_label);
            image = findViewById(R.id.option_image);

            normalRadius = image.getCircleRadius();
            // For example a 50 px radius shrinks to 36 px.
            shrunkRadius = normalRadius * 0.72f;

            radiusShrinkAnimator = ObjectAnimator.ofFloat(image, "circleRadius", normalRadius, shrunkRadius);
            labelDimAnimator = ObjectAnimator.ofFloat(label, "alpha", 1.0f, 0.4f);

            shrinkAnimation = new AnimatorSet().setDuration(150);
            shrinkAnimation.playTogether(radiusShrinkAnimator, labelDimAnimator);

            radiusGrowAnimator = ObjectAnimator.ofFloat(image, "circleRadius", shrunkRadius, normalRadius);
            labelBrightenAnimator = ObjectAnimator.ofFloat(label, "alpha", 0.4f, 1.0f);

            growAnimation = new AnimatorSet().setDuration(150);
            growAnimation.playTogether(radiusGrowAnimator, labelBrightenAnimator);
        }

        private int getBoundIndex() {
            return boundIndex;
        }

        private void bind(String item, int index) {
            label.setText(item);
            // Row 2 with variant 3 shows the fourth drawable of the third image set.
            image.setBackground(variantImageSets[index].getDrawable(selectedVariants[index]));
            boundIndex = index;
        }

        @Override
        public void onCenterPosition(boolean animate) {
            if (animate) {
                // Cancel the opposite animation and grow from the current radius and alpha, so a
                // reversal midway continues smoothly; a grow already running is left alone.
                shrinkAnimation.cancel();
                if (!growAnimation.isRunning()) {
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

        @Override
        public void onNonCenterPosition(boolean animate) {
            if (animate) {
                growAnimation.cancel();
                if (!shrinkAnimation.isRunning()) {
                    // Mirrors the centre case: dimming starts from the current alpha, so 0.7 fades
                    // to 0.4 without a jump.
                    radiusShrinkAnimator.setFloatValues(image.getCircleRadius(), shrunkRadius);
                    labelDimAnimator.setFloatValues(label.getAlpha(), 0.4f);
                    shrinkAnimation.start();
                }
            } else {
                shrinkAnimation.cancel();
                image.setCircleRadius(shrunkRadius);
                label.setAlpha(0.4f);
            }
        }
    }

    /**
     * Keeps the typed row view so onClick can read its bound index and setImage can redraw its
     * circle.
     */
    private static class OptionHolder extends WearableListView.ViewHolder {
        private final OptionItemView optionView;

        public OptionHolder(OptionItemView optionView) {
            super(optionView);
            this.optionView = optionView;
        }

        /**
         * Takes the image set from the static selectedOption, not from this row's own index, so it
         * draws correctly only for the row last clicked.
         */
        private void setImage(int variantIndex) {
            optionView.image.setBackground(variantImageSets[selectedOption].getDrawable(variantIndex));
        }
    }

    private class OptionAdapter extends WearableListView.Adapter {
        private final String[] items;

        public OptionAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int type) {
            OptionItemView optionView = new OptionItemView(parent.getContext());
            return new OptionHolder(optionView);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            OptionHolder itemHolder = (OptionHolder) holder;
            // Reads the outer optionNames rather than items; both refer to the array passed in
            // onCreate.
            String item = optionNames[position];

            selectedPosition = position;
            itemHolder.optionView.bind(item, position);

            // Extra margin above the first item and below the last one
            RecyclerView.LayoutParams params =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int margin = (int) MMLWearableConfigActivityMain.this.getResources().getDimension(R.dimen.digital_config_color_picker_item_margin);
            if (position == 0) {
                params.setMargins(0, margin, 0, 0);
            } else if (position == items.length - 1) {
                params.setMargins(0, 0, 0, margin);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            // Fresh params on every bind keep a recycled row from carrying an earlier position's
            // margin.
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
        setContentView(R.layout.activity_mml_config);

        headerText = findViewById(R.id.header);

        WearableListView optionsPicker = findViewById(R.id.options_picker);


        // On non-round screens, pad the start edge of the content.
        final BoxInsetLayout container = findViewById(R.id.content);
        container.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                if (!windowInsets.isRound()) {
                    view.setPaddingRelative(getResources()
                                    .getDimensionPixelSize(R.dimen.content_padding_start), view.getPaddingTop(),
                            view.getPaddingEnd(), view.getPaddingBottom());
                }
                return view.onApplyWindowInsets(windowInsets);
            }
        });

        optionsPicker.setHasFixedSize(true);
        optionsPicker.setClickListener(this);
        optionsPicker.addOnScrollListener(this);


        // Seeds the first three slots from WatchFaceConfig before rows are bound; slots 3 and 4
        // keep their static values, 0 on first load.
        selectedVariants[0] = WatchFaceConfig.backgroundVariant;
        selectedVariants[1] = WatchFaceConfig.accentColorVariant;
        selectedVariants[2] = WatchFaceConfig.handsVariant;

        // Image sets must be loaded before setAdapter, because bind() reads them for each row.
        loadVariantImages();
        optionImages = getResources().obtainTypedArray(R.array.cnf_wf_options_images);

        optionNames = getResources().getStringArray(R.array.ar_cnf_wf);
        optionsPicker.setAdapter(new OptionAdapter(optionNames));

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
        // Paired with the disconnect in onStop; sendConfigUpdate passes this client to
        // WatchFaceConfig.updateConfig.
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
        // Main menu item was clicked.
        clickedHolder = (OptionHolder) viewHolder;
        // Stored before openOption so onActivityResult knows which slot the returned variant
        // belongs to.
        selectedOption = clickedHolder.optionView.getBoundIndex();

        openOption(selectedOption);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // 1 is the code the variant activity sets on a click; backing out gives RESULT_CANCELED
        // (0) with no result intent, which this check skips.
        if (resultCode == 1) {
            if (!resultIntent.getStringExtra("VARIANT_CODE").equals("")) {
                // For example "3" becomes 3 and is kept in selectedVariants[selectedOption], so
                // the row still shows it when bound again.
                int newlySelectedVariant = Integer.parseInt(resultIntent.getStringExtra("VARIANT_CODE"));
                selectedVariants[selectedOption] = newlySelectedVariant;

                updateSelectedImage(newlySelectedVariant);
                sendConfigUpdate(selectedOption, newlySelectedVariant);
            } else {
                Toast.makeText(this, "Undefined Variant. Error(#154)" + resultIntent.getStringExtra("VARIANT_CODE"), Toast.LENGTH_SHORT).show();
            }

        }
    }

}
