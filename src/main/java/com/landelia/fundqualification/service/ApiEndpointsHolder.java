/*
 * Holds the single ApiEndpoints instance, built when this class is first initialised.
 */
package com.landelia.fundqualification.service;

final class ApiEndpointsHolder
{
  public static final ApiEndpoints instance = new ApiEndpoints((byte) 0);
}
