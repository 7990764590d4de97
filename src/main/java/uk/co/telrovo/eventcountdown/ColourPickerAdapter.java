/*
 * Renders each colour or icon choice as a grid cell sized from the screen width, with the drawing
 * chosen by the mode passed to the constructor. The constructor stores the list, layout id,
 * display metrics and mode, and getView reads them for every cell. In mode 1 a white base image is
 * tinted with a numbered colour resource picked by position. In any other mode the cell shows a
 * fixed base drawable plus the item's own icon. Each cell also shows a small corner circle whose
 * look depends on the item's flag.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

// Colour options for category colour


public class ColourPickerAdapter extends ArrayAdapter<ColourItem> {


    /**
     * layoutResID is inflated for each new cell; mode 1 selects colour-swatch drawing and any
     * other value selects icon drawing.
     */
    int layoutResID, mode;

    DisplayMetrics displayMetrics;
    /**
     * The constructor replaces this list, and getCount and getView index it directly.
     */
    List<ColourItem> items = new ArrayList<ColourItem>();

    public ColourPickerAdapter(Context context, int layoutResourceID, List<ColourItem>  data, int useMode) {
        super(context, layoutResourceID, data);

        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        items = data;
        this.layoutResID = layoutResourceID;
        mode = useMode;

    }


    @Override
    public int getCount() {
        // The count comes from the list held here, so it matches the positions getView reads.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

     View v = convertView;

        if (v == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root's XML layout params are not kept, so the child views are
            // given explicit sizes below.
            v = inflater.inflate(layoutResID, null);
        }

        // Colour resources are numbered from 1, so position 0 maps to colourNo 1.
        int colourNo = position+1;


        ImageView iconBackground = v.findViewById(R.id.txticonbackground);
        ImageView iconCircle = v.findViewById(R.id.iconcircle);
        ImageView iconImage = v.findViewById(R.id.txticon);


        // The two other image views are only used inside this check, so the row layout must hold
        // all three ids together.
        if (iconBackground != null) {

            int screenWidth = displayMetrics.widthPixels;
            // For a 1080-pixel-wide screen the background is 216 square, the icon 154 square with
            // 27 margins, and the circle 67 square with 120 left and bottom margins.
            RelativeLayout.LayoutParams bkgParam = new RelativeLayout.LayoutParams(screenWidth/5, screenWidth/5);

            iconBackground.setLayoutParams(bkgParam);

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth/7, screenWidth/7);

            int margin = (screenWidth/40);
            param.setMargins(margin,margin, margin, margin);

            iconImage.setLayoutParams(param);


            RelativeLayout.LayoutParams circleParam = new RelativeLayout.LayoutParams(screenWidth/16 , screenWidth/16);
            circleParam.setMargins((screenWidth/9), margin, margin, (screenWidth/9));

            iconCircle.setLayoutParams(circleParam);


            // this is the default form
            iconBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int padding = 8;
            iconBackground.setPadding(padding, padding, padding, padding);
            iconImage.setPadding(padding+4, padding+4, padding+4, padding+4);

            // Views are recycled, so the base image and white background are set again on each
            // bind before the mode changes them.
            iconBackground.setImageResource(getContext().getResources().getIdentifier("col_0b", "drawable", context.getPackageName()));
            iconBackground.setBackgroundColor(Color.WHITE);

            ColourItem item = items.get(position);

            if(mode==1) {
                // Position 2 looks up colour "c3"; a missing name gives id 0, and getColor then
                // throws Resources.NotFoundException.
                int colourResId =  context.getResources().getIdentifier("c" + colourNo, "color", context.getPackageName());
                iconBackground.setColorFilter(ContextCompat.getColor((context), colourResId),
                        PorterDuff.Mode.MULTIPLY);


            } else {


                // Outside mode 1 the base drawable is replaced, and the icon is looked up by the
                // name the item holds.
                iconBackground.setImageResource(getContext().getResources().getIdentifier("col_28b", "drawable",   context.getPackageName()));
                iconImage.setImageResource(getContext().getResources().getIdentifier(item.getIconName() , "drawable",   context.getPackageName()));


            }



            // A flag of exactly "f" shows the coloured circle and anything else shows the other
            // drawable; getFlag must not return null.
            if (item.getFlag().equals("f")) {

                iconCircle.setBackgroundResource(R.color.icon_circle);
            } else {
                iconCircle.setBackgroundResource(R.drawable.spaceel);
            }

        }

        return v;

    }

    private Context context;
}
