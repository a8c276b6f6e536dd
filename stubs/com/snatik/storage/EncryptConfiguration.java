// Stand-in for EncryptConfiguration (com.snatik.storage), which no registry serves: the IV, secret and salt Storage encrypts with.
package com.snatik.storage;

public class EncryptConfiguration {

    final String ivx;
    final String secretKey;
    final byte[] salt;

    private EncryptConfiguration(Builder builder) {
        ivx = builder.ivx;
        secretKey = builder.secretKey;
        salt = builder.salt;
    }

    public static class Builder {

        private String ivx;
        private String secretKey;
        private byte[] salt;

        public Builder setEncryptContent(String ivx, String secretKey, byte[] salt) {
            this.ivx = ivx;
            this.secretKey = secretKey;
            this.salt = salt;
            return this;
        }

        public EncryptConfiguration build() {
            return new EncryptConfiguration(this);
        }
    }
}
