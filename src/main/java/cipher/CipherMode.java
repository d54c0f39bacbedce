/*
 * Cipher transformation names keyed by integer code.
 */
package cipher;

public enum CipherMode {
   NONE(0, "AES/None"),
   AES_192_CBC(1, "AES/CBC"),
   AES_192_ECB(4, "AES/ECB");

   private Integer code;
   private String name;

   private CipherMode(Integer code, String name) {
      this.code = code;
      this.name = name;
   }

   public static String getNameByCode(Integer code) {
      // Unboxing makes a null code throw NullPointerException; codes other than 0 and 4, such as
      // 7, fall to default and return "AES/CBC".
      switch(code) {
      case 0:
         return NONE.getName();
      case 1:
      default:
         return AES_192_CBC.getName();
      case 4:
         return AES_192_ECB.getName();
      }
   }

   public Integer getCode() {
      return this.code;
   }

   public String getName() {
      return this.name;
   }

   /**
    * Setters change the shared constant for every caller, while getNameByCode still switches on
    * fixed codes.
    */
   public void setCode(Integer code) {
      this.code = code;
   }

   public void setName(String name) {
      this.name = name;
   }
}
