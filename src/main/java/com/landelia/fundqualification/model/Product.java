/*
 * Keeps the id, price and amount of a product read from JSON.
 */
package com.landelia.fundqualification.model;

import java.io.Serializable;

import org.json.JSONObject;

public final class Product
  implements Serializable
{
  private int amount;
  private long id;
  private int price;

  public Product()
  {
  }

  /**
   * name and type are read but not stored; missing keys give 0, and a null json throws
   * NullPointerException.
   */
  public Product(JSONObject json)
  {
    this.id = json.optLong("id");
    json.optString("name");
    json.optString("type");
    this.price = json.optInt("price");
    this.amount = json.optInt("amount");
  }

  public final int getAmount()
  {
    return this.amount;
  }

  public final long getId()
  {
    return this.id;
  }

  public final int getPrice()
  {
    return this.price;
  }
}
