/*
 * Numbers the data binding variables; DataBinderMapperImpl maps these ids back to their names.
 */
package com.elvovan.maab;

public class BR {
  public static final int _all = 0;

  public static final int settings = 1;

  public static final int viewmodel = 2;
}
