/*
 * Holds process-wide static values: an application Context that stays null until assigned, and a
 * fixed activity page address.
 */
package com.hello.pet.support.config;

import android.content.Context;

public class PetBaseConfig {


    public static Context appContext=null;

    public static final String activityUrl="https://m.company.example/mf/spa/u_nyajbn/latest/MA2303134012569897978038385.html?activityCode=MA2303134012569897978038385&citycode=021&adcode=021";


}
