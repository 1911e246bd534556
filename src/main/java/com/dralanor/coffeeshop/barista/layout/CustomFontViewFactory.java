/*
 * A LayoutInflater factory that creates each inflated view itself and, when a setter is registered
 * for the view's class, applies a custom typeface chosen by an int attribute in the view's XML.
 * View classes are resolved by trying package prefixes in order, and typefaces are registered by
 * id and loaded from assets on first use. On Lollipop and later it temporarily swaps the
 * inflater's constructor context through reflection, so views are created with the context passed
 * to onCreateView. Typefaces and setters must be registered before an inflation that needs them.
 */
package com.dralanor.coffeeshop.barista.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dralanor.coffeeshop.barista.layout.setters.CustomFontAttributableSetter;
import com.dralanor.coffeeshop.barista.layout.setters.TextViewSetter;
import com.dralanor.coffeeshop.crema.util.ReflectionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFontViewFactory implements LayoutInflater.Factory {
    /**
     * Maps the attribute's typeface id to its lazily created Typeface; registering an id again
     * replaces the earlier entry.
     */
    private final Map<Integer, LazyLoadedTypeFace> lazyloadedTypefaces = new HashMap<Integer, LazyLoadedTypeFace>();
    /**
     * Tried in insertion order; the empty prefix lets fully qualified class names resolve as
     * written.
     */
    private final List<String> classPrefixList = new ArrayList<String>();
    private final List<TypefaceSetter> typefaceSetters = new ArrayList<TypefaceSetter>();
    /**
     * The attribute array passed to obtainStyledAttributes; styleable is the index within it that
     * holds the typeface id.
     */
    private final int[] styleableTag;
    private final int styleable;
    /**
     * Reflective handle to LayoutInflater's private constructor argument array, looked up once on
     * first use and then reused.
     */
    private Field mConstructorArgs = null;
    /**
     * Null when the deprecated constructor is used, and then registerTypeface skips its asset
     * check.
     */
    private Context applicationContext;

    /**
     * @deprecated Use {@link CustomFontViewFactory#CustomFontViewFactory(Context, int[], int)} instead.
     * Without a context, registered fonts are not checked for existence.
     **/
    @Deprecated
    public CustomFontViewFactory(int[] styleableTag, int styleable) {
        this(null, styleableTag, styleable);
    }

    public CustomFontViewFactory(Context context, int[] styleableTag, int styleable) {
        this.applicationContext = context;
        this.styleableTag = styleableTag;
        this.styleable = styleable;
        addDefaultPrefix();
        addDefaultTypefaceSetters();
    }

    private void addDefaultTypefaceSetters() {
        registerTypefaceSetter(new TextViewSetter());
        registerTypefaceSetter(new CustomFontAttributableSetter());
    }

    private void addDefaultPrefix() {
        classPrefixList.add("android.widget.");
        classPrefixList.add("android.webkit.");
        classPrefixList.add("");
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return doCreateViewWithContextUpdate(inflater, name, context, attrs);
        } else {
            return doCreateView(inflater, name, context, attrs);
        }
    }

    private View doCreateView(LayoutInflater inflater, String name, Context context, AttributeSet attrs) {
        View view = null;
        // For "TextView" the class "android.widget.TextView" is found on the first try; for a
        // fully qualified name such as a.b.Gauge both platform prefixes throw
        // ClassNotFoundException and the empty prefix succeeds.
        for (String prefix : classPrefixList) {
            try {

                view = createViewOrFailQuietly(inflater, name, prefix, attrs);

                if (view != null) {
                    TypefaceSetter setter = getTypefaceSetterForView(view);
                    if (setter != null) {
                        // Attributes are read only for views that have a setter; a nonzero id with
                        // no registered typeface leaves the view unchanged.
                        TypedArray ta = context.obtainStyledAttributes(attrs, styleableTag, 0, 0);
                        int typefaceId = ta.getInt(styleable, 0);
                        if (typefaceId != 0) {// 0 means no font
                            LazyLoadedTypeFace lazyLoadedTypeFace = lazyloadedTypefaces.get(typefaceId);
                            if (lazyLoadedTypeFace != null)
                                setter.setTypeface(view, lazyLoadedTypeFace.get(context));
                        }
                        // Returns the TypedArray to the system pool; it must not be read after
                        // this call.
                        ta.recycle();
                    }
                }

                // Any outcome other than ClassNotFoundException ends the search, including a null
                // view from a logged failure; a null return lets the inflater create the view
                // itself.
                break;
            } catch (ClassNotFoundException e) {
                // Try the next prefix
            }
        }

        return view;
    }

    private View doCreateViewWithContextUpdate(LayoutInflater inflater, String name, Context context, AttributeSet attrs) {
        if (mConstructorArgs == null) {
            mConstructorArgs = ReflectionUtil.getField(LayoutInflater.class, "mConstructorArgs");
        }
        // Slot 0 of the inflater's constructor argument array is the context that createView hands
        // to the view constructor, so the context given to onCreateView is written into that slot.
        final Object[] mConstructorArgsArr = (Object[]) ReflectionUtil.getValue(mConstructorArgs, inflater);
        final Object lastContext = mConstructorArgsArr[0];
        mConstructorArgsArr[0] = context;
        ReflectionUtil.setValue(mConstructorArgs, inflater, mConstructorArgsArr);

        try {
            return doCreateView(inflater, name, context, attrs);
        } finally {
            // Restored in finally so the inflater's array is put back even when view creation
            // throws.
            mConstructorArgsArr[0] = lastContext;
            ReflectionUtil.setValue(mConstructorArgs, inflater, mConstructorArgsArr);
        }
    }

    private View createViewOrFailQuietly(LayoutInflater inflater, String name, String prefix, AttributeSet attrs) throws ClassNotFoundException {
        View view = null;
        try {
            view = inflater.createView(name, prefix, attrs);
        } catch (Exception e) {
            // ClassNotFoundException is rethrown so doCreateView moves on to the next prefix; any
            // other failure is logged at debug level and yields null.
            if (e instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) e;
            } else {
                Log.d(CustomFontViewFactory.class.getName(), e.getMessage(), e);
            }
        }
        return view;
    }

    /**
     * Register a new typeface to this factory.
     *
     * If the factory has an application context, the asset is checked to exist first.
     *
     * @param typefaceId The typeface id of the new typeface.
     * @param assetPath  The path of the new typeface.
     */
    public void registerTypeface(int typefaceId, String assetPath) {
        // Without a context the path is stored unchecked, so a wrong path is not detected here.
        if (applicationContext != null && !fontExists(assetPath)) {
            throw new IllegalArgumentException("The font " + assetPath + " does not exist.");
        }
        this.lazyloadedTypefaces.put(typefaceId, new LazyLoadedTypeFace(assetPath));
    }

    private boolean fontExists(String assetPath) {

        boolean fontExists = false;
        try {
            // Opening and closing a stream is the existence test; an IOException counts as a
            // missing asset.
            InputStream is = applicationContext.getResources().getAssets().open(assetPath);
            is.close();
            fontExists = true;
        } catch(IOException e) {
            // The asset files does not exist.
        }
        return fontExists;
    }

    public Typeface getTypeFace(Context context, int fontId) {
        // Returns null for an unregistered id; otherwise the Typeface is created on the first
        // request.
        return lazyloadedTypefaces.containsKey(fontId) ? lazyloadedTypefaces.get(fontId).get(context) : null;
    }

    public void registerViewPackagePrefix(String packagePrefix) {
        // Added after the defaults, so it is tried only after the empty prefix.
        classPrefixList.add(packagePrefix);
    }

    public void registerTypefaceSetter(TypefaceSetter typefaceSetter) {
        typefaceSetters.add(typefaceSetter);
    }

    private TypefaceSetter getTypefaceSetterForView(View view) {
        for (TypefaceSetter setter : typefaceSetters) {
            // The first setter whose class is the view's class or one of its supertypes wins, so
            // the defaults registered in the constructor take precedence over setters added later.
            if (setter.getClazz().isAssignableFrom(view.getClass())) {
                return setter;
            }
        }
        return null;
    }

    /**
     * Creates its Typeface from assets on the first get() and returns that same instance
     * afterwards; contexts passed to later calls are not used.
     */
    public static class LazyLoadedTypeFace {
        private Typeface value;
        private String typefacePath;

        private LazyLoadedTypeFace(String typefacePath) {
            this.typefacePath = typefacePath;
        }

        public Typeface get(Context context) {
            if (value == null)
                value = compute(context);
            return value;
        }

        private Typeface compute(Context context) {
            return Typeface.createFromAsset(context.getAssets(), typefacePath);
        }
    }
}
