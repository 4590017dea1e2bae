package com.quabelor.xmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 *
 * Base class for all the builder classes that create new intents for our various activities.<br/>
 * <br/>
 * Implement this base class with a builder for your activity, that supplies the extras Bundle.<br/>
 * <br/>
 * The Bundle is not added to the Intent if it is null or empty.<br/>
 */
public abstract class IntentBuilderBase
{
    /** The context from which to create the Intent. **/
    private final Context	context;

    /** The class name of the target Activity that the Intent will launch. **/
    private final Class<?>	targetClass;

    /** The Intent action, if any. **/
    private String	action = null;

    /** The Intent flags. **/
    private int	flags;


    /**
     * The main constructor.
     *
     * @param context the Context from which to create the Intent.
     * @param targetClass the class name of the target Activity that the Intent will launch.
     */
    public IntentBuilderBase(final Context context, final Class<?> targetClass)
    {
        this.context = context;
        this.targetClass = targetClass;
    }

    /**
     * Flags accumulate by bitwise OR and are never cleared, so every build() call applies all
     * flags added so far.
     */
    public IntentBuilderBase addFlags(int newFlags)
    {
        this.flags |= newFlags;
        return this;
    }

    /**
     * Returns an Intent for the targetClass with the action, flags and extras that were set.
     *
     * @return the target Intent.
     */
    public Intent build()
    {
        // createExtras() runs on every build() call, so each Intent gets the Bundle returned at
        // that moment.
        final Bundle extras = createExtras();
        final Intent intent = new Intent(context, targetClass);

        if (action != null)
        {
            intent.setAction(action);
        }
        // With no flags added the value stays zero and setFlags is skipped.
        if (flags > 0)
        {
            intent.setFlags(flags);
        }
        // Null or empty extras are left off, so the Intent then carries no extras Bundle at all.
        if (extras != null && extras.size() > 0)
        {
            intent.putExtras(extras);
        }

        return intent;
    }

    /**
     * Returns the extras to put in the Intent.
     *
     * @return the extras Bundle, or null.
     */
    protected abstract Bundle createExtras();

    /**
     * NEW_TASK with CLEAR_TASK starts the target as the root of a new task and clears any existing
     * task for it.
     */
    public IntentBuilderBase addNewTaskFlags()
    {
        this.flags |= Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        return this;
    }
}
