package com.belvedor.JYBEForShop;

/**
 * The application's API access, through the HttpClient of EastEatSupport.
 */
public class EasyEatAndroid extends EastEatSupport {
}
