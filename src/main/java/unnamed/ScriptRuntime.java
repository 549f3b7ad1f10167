/*
 * Runs effect scripts in a Rhino JavaScript context: start ends any previous run, sets the current
 * mask and evaluates the init scripts into one scope. callFunction invokes named functions in that
 * scope, stop exits the thread's context, and reinitializeIfNeeded rebuilds the scope on a thread
 * without a context.
 */
package unnamed;

import me.zenrator.sdk.android.effect.base.EffectScript;
import me.zenrator.sdk.android.javascript.rhino.JSMaskSingleton;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptRuntime {

    /**
     * Static, so it is shared by all instances while context and scope belong to each instance.
     */
    private static boolean initialized = false;

    private Context context;
    private Scriptable scope;
    private String[] scripts;

    public void start(EffectScript script, String[] initScripts)
    {
        // Exits any previous context first so a thread never enters twice without exiting.
        stop();

        JSMaskSingleton.getInstance().setCurrentMask(script);

        initialize(initScripts);
    }

    public boolean reinitializeIfNeeded()
    {
        if(scripts != null)
        {
            // Rhino contexts are per thread; a null here means this thread has none, so the saved
            // scripts are evaluated again.
            if(Context.getCurrentContext() == null)
            {
                initialize(scripts);

                return true;
            }
        }

        return false;
    }

    public void callFunction(String name)
    {
        callFunction(name, new Object[] {});
    }

    public void callFunction(String name, Object[] parameters)
    {
        // A missing name or a non-function value is ignored; only EcmaError is caught, so other
        // script errors propagate to the caller.
        if(initialized && Context.getCurrentContext() != null) {
            Object function = scope.get(name, scope);
            if (function instanceof Function) {
                Function jsFunction = (Function) function;
                try {
                    jsFunction.call(context, scope, scope, parameters);
                } catch (EcmaError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stop()
    {
        if(initialized) {
            initialized = false;

            context = null;
            scope = null;

            // Exit only when this thread has a context entered, since Rhino exit needs one.
            if(Context.getCurrentContext() != null)
                Context.exit();
        }
    }

    private void initialize(String[] initScripts)
    {
        // Enters a context bound to the calling thread; later calls must come from the same
        // thread.
        context = Context.enter();
        // Run in interpreted mode
        context.setOptimizationLevel(-1);

        try
        {
            scope = context.initStandardObjects();

            // Scripts run in array order into the shared scope, so later scripts can use what
            // earlier ones define.
            for(String script : initScripts) {
                context.evaluateString(scope, script, "JavaScript", 1, null);
            }

            ScriptableObject.putProperty(scope, "jsMaskSingleton", Context.javaToJS(JSMaskSingleton.getInstance(), scope));

            // Saved only on success, so a failed start leaves the previous script list for
            // reinitializeIfNeeded.
            scripts = initScripts;
            initialized = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();

            // Marked initialized so that stop exits the context entered above.
            initialized = true;
            stop();
        }
    }
}
