/*
 * Resolves the host app's resource ids by name. The singleton constructor loads each nested R
 * class (drawable, layout, id, anim, style, string, array) of the app package into static fields;
 * any class that fails to load is logged and left null. getResource reads a public static int
 * field from the loaded class, and when the class is null it falls back to Resources.getIdentifier
 * with the type name. The styleable lookups read R$styleable reflectively and return 0 or null
 * when they find nothing.
 */
package com.calvoria.ij.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Looks up resource ids of the host application by reflection on its R classes.
 */
public class ResourceFinder {
    private static final String TAG = "com.calvoria.ij.d.f";
    /**
     * Static fields are written by the constructor and read by every lookup; a null entry sends
     * that type to the getIdentifier fallback.
     */
    private static Class<?> drawableClass;
    private static Class<?> layoutClass;
    private static Class<?> idClass;
    private static Class<?> animClass;
    private static Class<?> styleClass;
    private static Class<?> stringClass;
    private static Class<?> arrayClass;
    private static ResourceFinder instance = null;
    private Context context;

    /**
     * @param context Only application context found in it will be used
     */
    private ResourceFinder(Context context) {
        // Keeps only the application context, so the singleton holds no reference to a caller's
        // activity.
        this.context = context.getApplicationContext();

        try {
            // R$drawable is the binary name of the nested class; for package com.example.app the
            // lookup is com.example.app.R$drawable.
            drawableClass = Class.forName(this.context.getPackageName() + ".R$drawable");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());

        }

        try {
            layoutClass = Class.forName(this.context.getPackageName() + ".R$layout");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());

        }

        try {
            idClass = Class.forName(this.context.getPackageName() + ".R$id");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());

        }

        try {
            animClass = Class.forName(this.context.getPackageName() + ".R$anim");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());

        }

        try {
            styleClass = Class.forName(this.context.getPackageName() + ".R$style");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());

        }

        try {
            stringClass = Class.forName(this.context.getPackageName() + ".R$string");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());

        }

        try {
            arrayClass = Class.forName(this.context.getPackageName() + ".R$array");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());

        }
    }

    /**
     * Created lazily without locking. Only the context from the first call is used; contexts
     * passed on later calls are ignored.
     */
    public static ResourceFinder getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceFinder(context);
        }
        return instance;
    }

    /**
     * err carries the resource type name ("layout", "drawable" and so on), which is used only on
     * the getIdentifier path.
     */
    private int getResource(Class<?> clss, String name, String err) throws IllegalAccessException, NoSuchFieldException {
        int i = 0;

        if (clss == null) {
            Log.i(TAG, "getRes(null," + name + ")");
            // getIdentifier returns 0 when nothing matches, and that 0 is turned into an
            // IllegalArgumentException rather than being returned.
            i = this.context.getResources().getIdentifier(name, err, this.context.getPackageName());
            if (i == 0) {
                throw new IllegalArgumentException("ResClass is not initialized. Please make sure you have "
                        + "added neccessary resources. Also make sure you have "
                        + this.context.getPackageName() + ".R$* configured in obfuscation. field=" + name);
            }
        } else {
            try {
                Field field = clss.getField(name);
                // The field is static, so the object passed to getInt is ignored.
                i = field.getInt(name);
            } catch (Exception e) {
                // Each error is logged twice, and each error call also starts a remote upload,
                // before the original exception is rethrown to the caller.
                RemoteLogger.error(TAG, "getRes(" + clss.getName() + ", " + name + ")", e);
                RemoteLogger.error(TAG,
                        "Error getting resource. Make sure you have copied all resources (res/) from"
                                + " SDK to your project. ", e);
                throw e;
            }
        }

        return i;
    }

    /**
     * @param name Get layout id
     */
    private int getLayoutRes(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResource(layoutClass, name, "layout");
    }

    /**
     * @param name Get anim id.
     */
    private int getAnimRes(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResource(animClass, name, "anim");
    }

    /**
     * @param name Get style id
     */
    private int getStyleRes(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResource(styleClass, name, "style");
    }

    /**
     * @param name Get string id
     */
    private int getStringRes(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResource(stringClass, name, "string");
    }

    /**
     * @param name Get array id
     */
    private int getArrayRes(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResource(arrayClass, name, "array");
    }

    /**
     * @param name Get drawable id
     */
    public final int getDrawableRes(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResource(drawableClass, name, "drawable");
    }

    /**
     * @param name Get id id
     */
    public final int getIdRes(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResource(idClass, name, "id");
    }

    /**
     * @param pName          Get n index of styleable entry which matches the given pAttrName.
     */
    private int getStyleableItem(String pName, String pAttrName) {
        // Searches the nested classes of R for one named styleable, then for a field named pName +
        // "_" + pAttrName. For example, "MyView" and "textColor" give MyView_textColor. The value
        // is converted through a string and parsed back to an int. A missing field or any
        // throwable yields 0.
        int res = 0;
        final String pckgName = this.context.getPackageName() + ".R";
        final String fieldName = pName + "_" + pAttrName;
        try {
            final Class<?> clazz = Class.forName(pckgName);
            final Class<?>[] classes = clazz.getClasses();
            for (Class<?> classe : classes) {
                if (classe.getSimpleName().equals("styleable")) {
                    final Field[] fields = classe.getFields();
                    for (Field field : fields) {
                        if (field.getName().equals(fieldName)) {
                            return Integer.parseInt("" + field.get(fieldName));
                        }
                    }
                }
            }
        } catch (final Throwable pE) {
            pE.printStackTrace();
        }
        return res;
    }

    /**
     * @param name Get styleable array
     */
    private int[] getStyleableArray(String name) {
        // Loads R$styleable directly instead of scanning R's nested classes, and returns the int
        // array stored in the matching field. If nothing matches or an error occurs, it returns
        // null.
        final String pckgName = this.context.getPackageName() + ".R$styleable";
        try {
            final Class<?> clazz = Class.forName(pckgName);
            final Field[] fields2 = clazz.getFields();
            for (Field field : fields2) {
                if (field.getName().equals(name)) {
                    // A null receiver is passed because styleable fields are static.
                    Object obj = null;
                    return (int[]) field.get(obj);
                }
            }

        } catch (final Throwable pE) {
            pE.printStackTrace();
        }
        return null;
    }
}
