package com.melsato;

/**
 * One task of a {@link MultiProgressModel} seen as a {@link ProgressModel}.
 */
public class SingleOfMultiProgressModel implements ProgressModel
{
    private final MultiProgressModel model;
    /**
     * Every call is forwarded with this key, so all calls through this view act on one task of the
     * model.
     */
    private final Object key;

    /**
     * @param model the model that holds the task
     * @param key the task's key
     */
    public SingleOfMultiProgressModel(final MultiProgressModel model, final Object key)
    {
        this.model = model;
        this.key = key;
    }

    /** {@inheritDoc} */
    @Override
    public void start(final boolean flag)
    {
        model.start(key, flag);
    }

    /** {@inheritDoc} */
    @Override
    public void setText(final String text)
    {
        model.setText(key, text);
    }

    /** {@inheritDoc} */
    @Override
    public void setProgress(final double fraction)
    {
        model.setProgress(key, fraction);
    }

    /** {@inheritDoc} */
    @Override
    public void finish()
    {
        // After finish, setText and setProgress through this view are ignored until start is
        // called again.
        model.finish(key);
    }
}
