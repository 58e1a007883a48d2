/*
 * Stand-in for the Rentavik ad SDK's adaptor factory type
 * (com.rentavik.lib.feature.networks.IAdaptorFactory). Written from its implementer,
 * com.rentavik.lib.component.AdaptorFactoryWrapper, and AdaptorWrapper, which calls it.
 */
package com.rentavik.lib.feature.networks;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.util.Map;

public interface IAdaptorFactory {
    void initialize(Map<String, ?> context);

    IRentavikAdaptor createAdaptor(Map<String, ?> context);

    void destroy();
}
