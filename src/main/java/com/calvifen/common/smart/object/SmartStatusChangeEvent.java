package com.calvifen.common.smart.object;

import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * Pass information about what triggered the SmartStatusChangeEvent
 *
 */
public class SmartStatusChangeEvent {

    /**
     * Option flag asking the responding listeners to resize ads
     */
    public static final int OPTIONS_RESIZE_AD = 1;

	/**
	 * These four are set only by the constructors and have no setters, so they are fixed for the
	 * life of the event.
	 */
	private SmartInfoProvider provider;
	private boolean oldValue;
	private boolean newValue;
	private boolean masterCall;

    /**
     * This flag tell any responding listeners to use the force.
     */
    private boolean useTheForce = false;

    /**
     * Optional options that the listeners can use
     */
    private int options;

    /**
     * Sometimes you may want to pass a little something more than just options, that's when this
     * param can be used.
     */
    private Object param;

    /**
     * Create a new event
     * @param provider the smart info provider
     * @param oldValue the previous value
     * @param newValue the new value
     * @param masterCall whether this is a master call
     */
	public SmartStatusChangeEvent(final SmartInfoProvider provider, final boolean oldValue, final boolean newValue, final boolean masterCall) {
		// With this constructor options stays 0 and param null, so no flag such as
		// OPTIONS_RESIZE_AD is set.
		this.provider = provider;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.masterCall = masterCall;
	}

    /**
     * Create a new event
     * @param provider the smart info provider
     * @param oldValue the previous value
     * @param newValue the new value
     * @param masterCall whether this is a master call
     * @param options custom options such as {@link SmartStatusChangeEvent#OPTIONS_RESIZE_AD}
     * @param param custom param that can hold any object
     */
    public SmartStatusChangeEvent(final SmartInfoProvider provider, final boolean oldValue, final boolean newValue,
                                  final boolean masterCall, final int options, final Object param) {
        // Options and param can still be replaced later through their setters.
        this.provider = provider;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.masterCall = masterCall;
        this.options = options;
        this.param = param;
    }

	public SmartInfoProvider getProvider() {
		return provider;
	}

	public boolean getOldValue() {
		return oldValue;
	}

	public boolean getNewValue() {
		return newValue;
	}

	public boolean isMasterCall() {
		return masterCall;
	}

    /**
     * @return the options flags
     * see {@link com.calvifen.common.smart.object.SmartStatusChangeEvent#OPTIONS_RESIZE_AD}
     */
    public int getOptions() {
        // Flags are read as bits. For example, with options 1, (getOptions() & OPTIONS_RESIZE_AD)
        // != 0 is true.
        return options;
    }

    /**
     * @param options the options flag (see {@link com.calvifen.common.smart.object.SmartStatusChangeEvent#OPTIONS_RESIZE_AD}
     *                for an exemple of flags)
     */
    public void setOptions(int options) {
        // Replaces every flag at once. Combine with | to keep the ones already set.
        this.options = options;
    }

    /**
     * @return the param object
     */
    public Object getParam() {
        return param;
    }

    /**
     * @param param the param object
     */
    public void setParam(Object param) {
        this.param = param;
    }


    /**
     * False unless useTheForce(true) was called, because neither constructor sets it.
     */
    public boolean souldUseTheForce() {
        return useTheForce;
    }

    public void useTheForce(final boolean useTheForce) {
        this.useTheForce = useTheForce;
    }

    @Override
    public String toString() {
        // Includes the provider's and param's own toString output.
        return "SmartStatusChangeEvent{" +
                "provider=" + provider +
                ", oldValue=" + oldValue +
                ", newValue=" + newValue +
                ", masterCall=" + masterCall +
                ", useTheForce=" + useTheForce +
                ", options=" + options +
                ", param=" + param +
                '}';
    }
}
