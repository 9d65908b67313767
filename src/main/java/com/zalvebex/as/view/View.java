package com.zalvebex.as.view;

/**
 * A view the SDK can put a provider's banner into; registered with ViewLocator under its id.
 */
public interface View {
}
