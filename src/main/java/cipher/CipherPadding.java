package cipher;

/** The padding part of a cipher name, by code, beside CipherMode. */
public enum CipherPadding {
   NO_PADDING(0, "NoPadding"),
   PKCS5_PADDING(1, "PKCS5Padding");

   private final Integer code;
   private final String name;

   private CipherPadding(Integer code, String name) {
      this.code = code;
      this.name = name;
   }

   public static String getNameByCode(Integer code) {
      return code == 0 ? NO_PADDING.name : PKCS5_PADDING.name;
   }
}
