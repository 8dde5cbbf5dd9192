/*
 * Contract for objects that hand out an AASmartViewPager on request.
 */
package com.calvifen.community.helper.smart;

public interface AAActivitySmartViewPagerRegister {

    AASmartViewPager getSmartViewPager();
}
