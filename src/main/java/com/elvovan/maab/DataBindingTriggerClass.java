package com.elvovan.maab;

/**
 * This class is only used to trigger the Data Binding library
 * so that data binding library can generate the Binder classes
 */
public class DataBindingTriggerClass{

}
