package com.velteno.liboffers.test;

/**
 * injectedBean stays null here; only InjectedIntoBean_.init_ assigns it.
 */
public class InjectedIntoBean {

    // the bean has an injected bean
    public InjectedBean injectedBean;
}
