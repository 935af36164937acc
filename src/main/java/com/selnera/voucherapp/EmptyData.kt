/*
 * Declares a class with no fields, constructor parameters or methods.
 */
package com.selnera.voucherapp

class EmptyData
