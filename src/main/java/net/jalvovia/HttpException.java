/*
 * Checked exception that carries a numeric code with its message, read back through getCode.
 */
package net.jalvovia;

public class HttpException extends Exception{
   public int code;

   public HttpException(int code, String msg) {
      super(msg);
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }
}
