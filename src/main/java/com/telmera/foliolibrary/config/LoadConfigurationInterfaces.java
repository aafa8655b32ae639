/*
 * Callbacks for the outcome of each configuration load, with one success and one error method per
 * kind of data.
 */
package com.telmera.foliolibrary.config;

public interface LoadConfigurationInterfaces {

    void onLoadItemSuccess();
    void onLoadThemeSuccess();
    void onLoadDimensionSuccess();
    void onLoadSettingsItemSuccess();


    void onLoadItemError();
    void onLoadThemeError();
    void onLoadDimensionError();
    void onLoadSettingsItemError();
}
