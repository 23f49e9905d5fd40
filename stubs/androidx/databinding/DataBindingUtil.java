/*
 * Stands in for the data-binding runtime's DataBindingUtil (androidx.databinding:databinding-runtime,
 * which the registry here does not serve) together with the layout-to-binding mapper the
 * data-binding compiler would generate. A binding layout marks its root view with the tag
 * "layout/<layout name>_0"; bind() reads that tag and creates the binding class
 * <binding package>.<LayoutNameInCamelCase>Binding through its static bind(View).
 */
package androidx.databinding;

import android.view.View;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

public class DataBindingUtil {

    /**
     * The package the app's binding classes are generated in.
     */
    private static final String BINDING_PACKAGE = "com.jalralin.instashot.databinding";

    /**
     * The binding already attached to root, else a new one; null when root is not the root of a
     * binding layout.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        if (root == null) {
            return null;
        }
        Object existing = BINDINGS.get(root);
        if (existing instanceof ViewDataBinding) {
            return (T) existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
        }
        String layout = ((String) tag).substring("layout/".length());
        int suffix = layout.lastIndexOf('_');
        if (suffix > 0) {
            layout = layout.substring(0, suffix);
        }
        try {
            Class<?> cls = Class.forName(BINDING_PACKAGE + "." + toClassName(layout) + "Binding");
            Method bind = cls.getMethod("bind", View.class);
            T binding = (T) bind.invoke(null, root);
            BINDINGS.put(root, binding);
            return binding;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding class for layout " + layout, e);
        }
    }

    /**
     * fragment_video_sticker_animation_layout gives FragmentVideoStickerAnimationLayout.
     */
    static String toClassName(String layout) {
        StringBuilder sb = new StringBuilder();
        boolean upper = true;
        for (char c : layout.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /**
     * The binding of each root view (View.setTag takes only app ids as keys).
     */
    private static final Map<View, Object> BINDINGS = new WeakHashMap<>();
}
