/*
 * Plain bean whose only state is a preset public message string.
 */
package com.velteno.liboffers.test;

public class InjectedBean {
	public String message = "This is a test class for IoC memory management tests to ensure that the memory is released correctly when the bean is disposed of.";
}
