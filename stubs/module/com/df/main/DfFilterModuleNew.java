/*
 * Stand-in module under the name a config line jarfile=".../DfFilterJNew.jar" gives it in
 * DfFilterJ_20190124 and DfFilterJ_20190423_seoul: the same as DfFilterModule.
 */
package com.df.main;

public class DfFilterModuleNew extends DfFilterModule {
}
