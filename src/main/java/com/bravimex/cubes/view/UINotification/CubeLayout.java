/*
 * Draws one cube tile as a RelativeLayout: a cube drawable tinted with the cube color fills the
 * background, and each of its two lower faces shows either a text label or an icon with a shadow
 * copy. Constructors only store face content and colors in fields. The child views are built on
 * the first onMeasure pass that finds them null, sized from that pass's measured width and height,
 * and later passes reuse them. Each face child carries the FACE_LEFT or FACE_RIGHT tag, and
 * initialize turns on static transformations, so getChildStaticTransformation skews the two faces
 * in opposite directions. updateFacesVisibility shows a face's text view only when it holds a
 * string and its icon pair only when it holds a drawable.
 */
package com.bravimex.cubes.view.UINotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.cubes.R;
import com.bravimex.cubes.model.CubePosition;
import com.bravimex.cubes.utils.Utils;
import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.foliolibrary.model.FolioItem;

public class CubeLayout extends RelativeLayout {

    public TextView mTextViewFaceRight;
    public TextView mTextViewFaceLeft;
    public ImageView mImageViewFaceRight;
    protected ImageView mImageViewCube;
    /**
     * Marks which lower face a child belongs to, 1 for left and 2 for right;
     * getChildStaticTransformation gives left-tagged children a skew of 0.6 and right-tagged ones
     * -0.6.
     */
    public static Integer FACE_LEFT = 1;
    public static Integer FACE_RIGHT = 2;

    public boolean isTemporary;
    private Context mContext;
    /**
     * Applied to the cube vector with MULTIPLY by initBackground and updateCubeColor, so white
     * keeps the drawable's own shades and darker colors darken them.
     */
    protected int mCubeColor;
    /**
     * Colors the face text and tints the face icons; it stays 0 after a constructor that takes no
     * text color, and setIconColor then leaves icons untinted.
     */
    private int mTextColor;
    /**
     * A face holds either a string here or a drawable in the matching mFaceIcon field; every
     * constructor and updateValues nulls the other one, and updateFacesVisibility shows the view
     * that matches the non-null value.
     */
    public String mFaceValueRight;
    private String mFaceValueLeft;
    public Drawable mFaceIconRight;
    private Drawable mFaceIconLeft;

    /**
     * Read by toString for its offsets; when it is null, toString prints only the row and column.
     */
    public CubePosition position;
    public int rowNumber;
    public int columnNumber;
    public int zIndex;
    /**
     * One Camera serves every child; transformView brackets its use with save and restore.
     */
    private Camera mCamera = new Camera();
    private ImageView mImageViewFaceRightShadow;
    private ImageView mImageViewFaceLeft;
    private ImageView mImageViewFaceLeftShadow;
    public FolioItem folioItem;
    /**
     * A divisor, not a pixel value: onMeasure uses cubeWidth / 40 as icon padding, so a 400 px
     * wide cube gives 10 px on every side of both icons and their shadows.
     */
    protected int face_overlay_padding = 40;

    /**
     * This constructor and the XML constructors set no colors or face content, so mCubeColor and
     * mTextColor stay 0 and both faces stay empty until updateValues and updateCubeColor set them.
     */
    public CubeLayout(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public CubeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    public CubeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initialize();
    }

    public CubeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initialize();
    }

    /**
     * Static transformations make the framework call getChildStaticTransformation for each child;
     * every constructor ends here, so without this call no face would be skewed.
     */
    protected void initialize() {
        setStaticTransformationsEnabled(true);
    }


    /**
     * Loads the device-dependent cube vector and returns null only when the view has no context.
     */
    public Drawable getDrawableCube() {
        if(this.getContext() != null) {
            // Mutated, so a cube's tint stays its own.
            return this.getContext().getDrawable(getVectorForCube()).mutate();
        }
        return null;
    }

    /**
     * This method and the four below each return one of two drawable ids, chosen by
     * Utils.isDeviceSupportCubeV3(); being static, they can be called without a CubeLayout
     * instance.
     */
    public static int getVectorForCube() {
        if(Utils.isDeviceSupportCubeV3()) {
            return R.drawable.vector_cube_3;
        }
        else {
            return R.drawable.vector_cube_2;
        }
    }

    public static int getVectorCallAnswerForCube() {
        if(Utils.isDeviceSupportCubeV3()) {
            return R.drawable.call_button_rounded_green;
        }
        else {
            return R.drawable.call_button_green;
        }
    }

    public static int getVectorCallHangoutForCube() {
        if(Utils.isDeviceSupportCubeV3()) {
            return R.drawable.call_button_rounded_red;
        }
        else {
            return R.drawable.call_button_red;
        }
    }

    public static int getVectorCallMuteForCube() {
        if(Utils.isDeviceSupportCubeV3()) {
            return R.drawable.call_button_rounded_mute;
        }
        else {
            return R.drawable.call_button_mute;
        }
    }

    public static int getVectorAvatarMaskForCube() {
        if(Utils.isDeviceSupportCubeV3()) {
            return R.drawable.call_picture_rounded_mask;
        }
        else {
            return R.drawable.call_picture_mask;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call runs first so getMeasuredWidth and getMeasuredHeight are valid. Each
        // child is created only once, so sizes from the pass that created it stay even if later
        // passes measure differently, while the background is reloaded and retinted on every pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int cubeWidth = getMeasuredWidth();
        int cubeHeight = getMeasuredHeight();
        float textSize;
        try {
            // Falls back to 12 when the dimension lookup throws; the face text views later read
            // textSize as pixels.
            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.cube_text_size);
        } catch (Exception e) {
            e.printStackTrace();
            textSize = 12;
        }
        int face_overlay_padding_value = cubeWidth/face_overlay_padding;

        // The order of these calls is the order of addView, which sets drawing order: the
        // background at the bottom, then both text views, then each icon's shadow just under its
        // icon.
        initBackground();
        initFaceLeftText(cubeWidth, cubeHeight, textSize);
        initFaceRightText(cubeWidth, cubeHeight, textSize);

        initFaceLeftImage(cubeWidth, cubeHeight, face_overlay_padding_value);
        initFaceRightImage(cubeWidth, cubeHeight, face_overlay_padding_value);

        // Runs last because its checks need the views created above; before they exist it skips
        // them.
        updateFacesVisibility();
    }

    /**
     * The shadow is created first, so it is added, and drawn, beneath the icon.
     */
    protected void initFaceRightImage(int cubeWidth, int cubeHeight,int face_overlay_padding_value) {
        initFaceRightImageShadow(cubeWidth, cubeHeight,face_overlay_padding_value);
        if(mImageViewFaceRight == null) {
            mImageViewFaceRight = new ImageView(getContext());
            // The tag controls skewing in getChildStaticTransformation. It must be the FACE_RIGHT
            // object itself, because tags are compared by reference.
            mImageViewFaceRight.setTag(FACE_RIGHT);
            // Half the cube wide and half tall, pushed down by half the height and aligned right.
            // A 400×400 cube gets a 200×200 box whose top is at y = 200, nudged one pixel past the
            // right edge by the -1 right margin.
            LayoutParams faceRightParams = new LayoutParams(cubeWidth/2, cubeHeight/2);
            faceRightParams.setMargins(-1, cubeHeight/2, -1, -1);
            faceRightParams.addRule(ALIGN_PARENT_RIGHT, 1);
            mImageViewFaceRight.setPadding(face_overlay_padding_value,face_overlay_padding_value,face_overlay_padding_value,face_overlay_padding_value);
            mImageViewFaceRight.setLayoutParams(faceRightParams);
            // The raw icon is set first so setIconColor can swap in a tinted copy; while
            // mTextColor is 0 the untinted icon stays.
            mImageViewFaceRight.setImageDrawable(mFaceIconRight);
            setIconColor(mImageViewFaceRight,mTextColor, mFaceIconRight);

            addView(mImageViewFaceRight);
        }
    }
    /**
     * Uses the same box as the icon, moved by the right-shadow offsets. Adding offset_x to the
     * left margin and subtracting it from the right margin moves the view sideways by offset_x
     * while its fixed width stays, and offset_y moves it down. Both offsets are cut to whole
     * pixels by the int cast.
     */
    protected void initFaceRightImageShadow(int cubeWidth, int cubeHeight, int face_overlay_padding_value) {
        if(mImageViewFaceRightShadow == null) {
            mImageViewFaceRightShadow = new ImageView(getContext());
            mImageViewFaceRightShadow.setTag(FACE_RIGHT);
            LayoutParams faceRightParams = new LayoutParams(cubeWidth/2, cubeHeight/2);
            int offset_x = (int) getResources().getDimension(R.dimen.cube_right_shadow_offset_x);
            int offset_y = (int) getResources().getDimension(R.dimen.cube_right_shadow_offset_y);
            faceRightParams.setMargins(-1 + offset_x, cubeHeight/2 + offset_y, -1 - offset_x, -1 - offset_y);
            faceRightParams.addRule(ALIGN_PARENT_RIGHT, 1);
            mImageViewFaceRightShadow.setPadding(face_overlay_padding_value,face_overlay_padding_value,face_overlay_padding_value,face_overlay_padding_value);
            mImageViewFaceRightShadow.setLayoutParams(faceRightParams);
            // The shadow gets its own copy of the icon tinted with the shadow color, so the icon
            // itself is not recolored; with no icon it gets null.
            mImageViewFaceRightShadow.setImageDrawable(getShadowDrawable(mFaceIconRight));

            addView(mImageViewFaceRightShadow);
        }
    }

    /**
     * Mirrors initFaceRightImage for the lower-left quarter; the FACE_LEFT tag makes it skew the
     * other way.
     */
    protected void initFaceLeftImage(int cubeWidth, int cubeHeight,int face_overlay_padding_value) {
        initFaceLeftImageShadow(cubeWidth,cubeHeight,face_overlay_padding_value);
        if(mImageViewFaceLeft == null) {
            mImageViewFaceLeft = new ImageView(getContext());
            mImageViewFaceLeft.setTag(FACE_LEFT);
            LayoutParams faceLeftParams = new LayoutParams(cubeWidth/2, cubeHeight/2);
            faceLeftParams.setMargins(-1, cubeHeight/2, -1, -1);
            faceLeftParams.addRule(ALIGN_PARENT_LEFT, 1);
            mImageViewFaceLeft.setPadding(face_overlay_padding_value,face_overlay_padding_value,face_overlay_padding_value,face_overlay_padding_value);
            mImageViewFaceLeft.setLayoutParams(faceLeftParams);
            mImageViewFaceLeft.setImageDrawable(mFaceIconLeft);
            setIconColor(mImageViewFaceLeft,mTextColor, mFaceIconLeft);


            addView(mImageViewFaceLeft);
        }
    }

    /**
     * Reads the left-shadow offset dimensions, not the right ones; the margins shift the view as
     * in initFaceRightImageShadow.
     */
    protected void initFaceLeftImageShadow(int cubeWidth, int cubeHeight,int face_overlay_padding_value) {
        if(mImageViewFaceLeftShadow == null) {
            mImageViewFaceLeftShadow = new ImageView(getContext());
            mImageViewFaceLeftShadow.setTag(FACE_LEFT);
            LayoutParams faceLeftParams = new LayoutParams(cubeWidth/2, cubeHeight/2);
            int offset_x = (int) getResources().getDimension(R.dimen.cube_left_shadow_offset_x);
            int offset_y = (int) getResources().getDimension(R.dimen.cube_left_shadow_offset_y);
            faceLeftParams.setMargins(-1 + offset_x, cubeHeight/2 + offset_y, -1 - offset_x, -1 - offset_y);
            faceLeftParams.addRule(ALIGN_PARENT_LEFT, 1);
            mImageViewFaceLeftShadow.setPadding(face_overlay_padding_value,face_overlay_padding_value,face_overlay_padding_value,face_overlay_padding_value);
            mImageViewFaceLeftShadow.setLayoutParams(faceLeftParams);
            mImageViewFaceLeftShadow.setImageDrawable(getShadowDrawable(mFaceIconLeft));

            addView(mImageViewFaceLeftShadow);
        }
    }

    /**
     * The typeface is loaded from bundled assets and chosen by the same device check as the cube
     * drawable; createFromAsset runs for each new text view.
     */
    protected void initFaceRightText(int cubeWidth, int cubeHeight, float textSize) {
        if(mTextViewFaceRight == null) {
            mTextViewFaceRight = new TextView(getContext());
            mTextViewFaceRight.setTag(FACE_RIGHT);
            mTextViewFaceRight.setGravity(Gravity.CENTER);
            if(Utils.isDeviceSupportCubeV3()) {
                mTextViewFaceRight.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Asap-Regular.ttf"));
            }
            else {
                mTextViewFaceRight.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/din-bold.ttf"));
            }
            LayoutParams faceRightParams = new LayoutParams(cubeWidth/2, cubeHeight/2);
            faceRightParams.setMargins(-1, cubeHeight/2, -1, -1);
            faceRightParams.addRule(ALIGN_PARENT_RIGHT, 1);
            mTextViewFaceRight.setLayoutParams(faceRightParams);
            mTextViewFaceRight.setText(mFaceValueRight);
            mTextViewFaceRight.setTextColor(mTextColor);
            // textSize is already in pixels (from getDimensionPixelSize or the fallback), so
            // COMPLEX_UNIT_PX keeps it from being scaled again.
            mTextViewFaceRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            //Shadow effect
            float offsetX = getResources().getDimension(R.dimen.cube_right_shadow_offset_x);
            float offsetY = getResources().getDimension(R.dimen.cube_right_shadow_offset_y);
            // Radius 1 with the same offsets the right icon shadow uses, so text and icon shadows
            // on this face line up.
            mTextViewFaceRight.setShadowLayer(1, offsetX, offsetY, mContext.getColor(R.color.cube_shadow_color));
            addView(mTextViewFaceRight);
        }
    }

    protected void initFaceLeftText(int cubeWidth, int cubeHeight, float textSize) {
        if(mTextViewFaceLeft == null) {
            mTextViewFaceLeft = new TextView(getContext());
            mTextViewFaceLeft.setTag(FACE_LEFT);
            mTextViewFaceLeft.setGravity(Gravity.CENTER);
            if(Utils.isDeviceSupportCubeV3()) {
                mTextViewFaceLeft.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Asap-Regular.ttf"));
            }
            else {
                mTextViewFaceLeft.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/din-bold.ttf"));
            }
            LayoutParams faceLeftParams = new LayoutParams(cubeWidth/2, cubeHeight/2);
            // The left label's top sits a quarter of the height down, not half like every other
            // face child: for a 400 px tall cube that is 100 px instead of 200 px.
            faceLeftParams.setMargins(-1, cubeHeight/4, -1, -1);
            faceLeftParams.addRule(ALIGN_PARENT_LEFT, 1);
            mTextViewFaceLeft.setLayoutParams(faceLeftParams);
            mTextViewFaceLeft.setText(mFaceValueLeft);
            mTextViewFaceLeft.setTextColor(mTextColor);
            mTextViewFaceLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            //Shadow effect
            float offsetX = getResources().getDimension(R.dimen.cube_left_shadow_offset_x);
            float offsetY = getResources().getDimension(R.dimen.cube_left_shadow_offset_y);
            mTextViewFaceLeft.setShadowLayer(1, offsetX, offsetY, mContext.getColor(R.color.cube_shadow_color));
            addView(mTextViewFaceLeft);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each face may be a String (shown as text), a Drawable (shown as an icon) or anything else,
     * null included, which leaves the face empty.
     */
    public CubeLayout(Context context, int cubeColor, int textColor, int shadowColor, Object leftFace, Object rightFace) {
        super(context);
        mContext = context;

        mCubeColor = cubeColor;
        mTextColor = textColor;

        // -1 means no override; any other shadowColor replaces textColor outright, so text and
        // icons are then drawn in shadowColor.
        if(shadowColor != -1) {
            mTextColor = shadowColor;
        }

        if(leftFace instanceof String) {
            mFaceValueLeft = (String)leftFace;
            mFaceIconLeft = null;
        }
        else if(leftFace instanceof Drawable) {
            mFaceValueLeft = null;
            mFaceIconLeft = (Drawable)leftFace;
        }
        else {
            mFaceValueLeft = null;
            mFaceIconLeft = null;
        }
        if(rightFace instanceof String) {
            mFaceValueRight = (String)rightFace;
            mFaceIconRight = null;
        }
        else if(rightFace instanceof Drawable) {
            mFaceValueRight = null;
            mFaceIconRight = (Drawable)rightFace;
        }
        else {
            mFaceValueRight = null;
            mFaceIconRight = null;
        }
        initialize();
    }

    /**
     * Creates the background view once, then on every call sets a fresh mutated cube drawable
     * tinted with mCubeColor. Since onMeasure calls this on each pass, a bitmap set by
     * updateCubeImage is replaced on the next measure.
     */
    protected void initBackground() {
        if (mImageViewCube == null) {
            mImageViewCube = new ImageView(getContext());
            mImageViewCube.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(mImageViewCube);
        }
        Drawable background = getDrawableCube();
        background.setTintMode(PorterDuff.Mode.MULTIPLY);
        background.setTint(mCubeColor);
        mImageViewCube.setImageDrawable(background);
    }

    /**
     * Null views are skipped, so before the first measure this changes nothing and onMeasure calls
     * it again later. An icon and its shadow are shown or hidden together, and a text view shows
     * for any non-null string, empty ones included.
     */
    protected void updateFacesVisibility() {
        if(mImageViewFaceRight != null && mImageViewFaceRightShadow != null) {
            if (mFaceIconRight != null) {
                mImageViewFaceRight.setVisibility(VISIBLE);
                mImageViewFaceRightShadow.setVisibility(VISIBLE);
            } else {
                mImageViewFaceRight.setVisibility(GONE);
                mImageViewFaceRightShadow.setVisibility(GONE);
            }
        }
        if(mImageViewFaceLeft != null && mImageViewFaceLeftShadow != null) {
            if (mFaceIconLeft != null) {
                mImageViewFaceLeft.setVisibility(VISIBLE);
                mImageViewFaceLeftShadow.setVisibility(VISIBLE);
            } else {
                mImageViewFaceLeft.setVisibility(GONE);
                mImageViewFaceLeftShadow.setVisibility(GONE);


            }
        }

        if(mTextViewFaceRight != null) {
            if (mFaceValueRight != null) {
                mTextViewFaceRight.setVisibility(VISIBLE);
            } else {
                mTextViewFaceRight.setVisibility(GONE);
            }
        }
        if(mTextViewFaceLeft != null) {
            if (mFaceValueLeft != null) {
                mTextViewFaceLeft.setVisibility(VISIBLE);
            } else {
                mTextViewFaceLeft.setVisibility(GONE);
            }
        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if ((child instanceof TextView || child instanceof ImageView) && child.getTag() != null) {
            t.clear();
            t.setTransformationType(Transformation.TYPE_MATRIX);

            // This is an identity comparison. It matches because setTag stored these exact Integer
            // objects, so reassigning FACE_LEFT or FACE_RIGHT would break the skew.
            if (child.getTag() == FACE_RIGHT) {
                transformView(child, t, -0.6f);
                return true;
            }
            else if (child.getTag() == FACE_LEFT){
                transformView(child, t, 0.6f);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes into t's own matrix, which the framework then applies to the child; save and restore
     * leave the Camera in the same state after each child.
     */
    protected void transformView(View child, Transformation t, float skew) {
        if (mCamera != null) {
            mCamera.save();
            Matrix matrix = t.getMatrix();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            mCamera.getMatrix(matrix);
            matrix.preSkew(-(width / 2), -(height / 2));
            matrix.postSkew((width / 2), (height / 2));
            // setSkew resets the matrix, so this is the transform that takes effect: x is
            // unchanged and y gains skew × x, with the child's top-left corner fixed. For a 200 px
            // wide face, -0.6 raises the right edge 120 px above the left, and 0.6 lowers it 120
            // px.
            matrix.setSkew(0, skew);
            mCamera.restore();
        }
    }

    /**
     * Includes position offsets only when position is set; row and column are always printed.
     */
    public String toString() {
        if(this.position != null) {
            return "Cube : postion x:" + position.offsetX + ", y:"+ position.offsetY + " (row: " + rowNumber + ", column: " + columnNumber + ")";
        }
        return "Cube : postion null (row: " + rowNumber + ", column: " + columnNumber + ")";
    }

    /**
     * Works before or after the first measure: fields always change, and each view is updated only
     * if it exists. The background is reloaded from the vector, so a bitmap from updateCubeImage
     * is dropped. Shadow icons are not retinted because they use the fixed shadow color.
     */
    public void updateCubeColor(int cubeColor, int textColor, int shadowColor, boolean keep) {
        mCubeColor = cubeColor;
        mTextColor = textColor;

        if(mImageViewCube != null) {
            Drawable background = getDrawableCube();
            background.setTintMode(PorterDuff.Mode.MULTIPLY);
            background.setTint(mCubeColor);
            mImageViewCube.setImageDrawable(background);
        }
        // -1 again means keep textColor; the override affects only text and icons, not the
        // background set above.
        if(shadowColor != -1) {
            mTextColor = shadowColor;
        }
        if(mTextViewFaceLeft != null) {
            mTextViewFaceLeft.setTextColor(mTextColor);
        }
        if(mTextViewFaceRight != null) {
            mTextViewFaceRight.setTextColor(mTextColor);
        }
        // Passing null makes setIconColor recolor the drawable each icon view already shows; if
        // the final color is 0 the icons keep their earlier tint.
        setIconColor(mImageViewFaceLeft,mTextColor,null);
        setIconColor(mImageViewFaceRight,mTextColor,null);
    }

    /**
     * Needs mImageViewCube, which exists only after the first onMeasure; the bitmap lasts until
     * initBackground or updateCubeColor sets the vector again.
     */
    public void updateCubeImage(Bitmap image) {
        mImageViewCube.setImageBitmap(image);
    }

    /**
     * This constructor and the three below set only the cube color and faces, leaving mTextColor
     * at 0, so setIconColor skips tinting their icons.
     */
    public CubeLayout(Context context, int color, Drawable iconLeft, Drawable iconRight) {
        super(context);
        mContext = context;
        mCubeColor = color;
        mFaceValueLeft = null;
        mFaceValueRight = null;
        mFaceIconLeft = iconLeft;
        mFaceIconRight = iconRight;

        initialize();
    }

    public CubeLayout(Context context, int color, Drawable iconLeft, String textRight) {
        super(context);
        mContext = context;
        mCubeColor = color;
        mFaceValueLeft = null;
        mFaceValueRight = textRight;
        mFaceIconLeft = iconLeft;
        mFaceIconRight = null;

        initialize();
    }

    public CubeLayout(Context context, int color, String textLeft, Drawable iconRight) {
        super(context);
        mContext = context;
        mCubeColor = color;
        mFaceValueLeft = textLeft;
        mFaceValueRight = null;
        mFaceIconLeft = null;
        mFaceIconRight = iconRight;

        initialize();
    }

    public CubeLayout(Context context, int color, String textLeft, String textRight) {
        super(context);
        mContext = context;
        mCubeColor = color;

        mFaceValueLeft = textLeft;
        mFaceValueRight = textRight;
        mFaceIconLeft = null;
        mFaceIconRight = null;
        initialize();
    }

    /**
     * A color of 0 means no tint and does nothing. The tint goes on a new mutated drawable built
     * from the icon's constant state, so the icon passed in and others sharing that state keep
     * their look. Any exception, such as from a drawable with no constant state, is logged through
     * TrackingBridge and the image keeps its current drawable.
     */
    protected void setIconColor(ImageView image, int color, Drawable icon) {
        if(image != null && color != 0) {
            try {
                if(icon == null) {
                    icon = image.getDrawable();
                }
                if(icon != null) {
                    Drawable t = icon.getConstantState().newDrawable().mutate();
                    t.setTintMode(PorterDuff.Mode.MULTIPLY);
                    t.setTint(color);
                    image.setImageDrawable(t);
                }
            }
            catch (Exception e) {
                TrackingBridge.getInstance().logException(e);
            }
        }
    }

    /**
     * Same copy-and-tint as setIconColor, but always with cube_shadow_color and with no exception
     * handling; null in gives null out.
     */
    protected Drawable getShadowDrawable(Drawable icon) {
        if(icon != null) {
            Drawable t = icon.getConstantState().newDrawable().mutate();
            t.setTintMode(PorterDuff.Mode.MULTIPLY);
            t.setTint(mContext.getColor(R.color.cube_shadow_color));
            return t;
        }
        return null;
    }

    /**
     * Takes faces the way the Object constructor does. Views that exist are updated now; missing
     * ones pick up the new fields when onMeasure creates them. When a face switches kind, the old
     * view keeps its content but is hidden by the final visibility update.
     */
    public void updateValues(Object leftFace, Object rightFace) {
        if(leftFace instanceof String) {
            mFaceValueLeft = (String)leftFace;
            mFaceIconLeft = null;
            if(mTextViewFaceLeft != null) {
                mTextViewFaceLeft.setText(mFaceValueLeft);
            }
        }
        else if(leftFace instanceof Drawable) {
            mFaceValueLeft = null;
            mFaceIconLeft = (Drawable)leftFace;
            if(mImageViewFaceLeft != null) {
                mImageViewFaceLeft.setImageDrawable(mFaceIconLeft);
            }
            if(mImageViewFaceLeftShadow != null) {
                mImageViewFaceLeftShadow.setImageDrawable(getShadowDrawable(mFaceIconLeft));
            }
            // Runs after setImageDrawable so the tinted copy replaces the raw icon just set.
            setIconColor(mImageViewFaceLeft,mTextColor, mFaceIconLeft);
        }
        else {
            // Anything that is neither a String nor a Drawable, null included, clears the face;
            // the views keep their content and are hidden below.
            mFaceValueLeft = null;
            mFaceIconLeft = null;
        }
        if(rightFace instanceof String) {
            mFaceValueRight = (String)rightFace;
            mFaceIconRight = null;
            if(mTextViewFaceRight != null) {
                mTextViewFaceRight.setText(mFaceValueRight);
            }
        }
        else if(rightFace instanceof Drawable) {
            mFaceValueRight = null;
            mFaceIconRight = (Drawable)rightFace;
            if(mImageViewFaceRight != null) {
                mImageViewFaceRight.setImageDrawable(mFaceIconRight);
            }
            if(mImageViewFaceRightShadow != null) {
                mImageViewFaceRightShadow.setImageDrawable(getShadowDrawable(mFaceIconRight));
            }
            setIconColor(mImageViewFaceRight,mTextColor, mFaceIconRight);
        }
        else {
            mFaceValueRight = null;
            mFaceIconRight = null;
        }
        // Needed because the branches above change content only, not visibility.
        updateFacesVisibility();
    }

}
