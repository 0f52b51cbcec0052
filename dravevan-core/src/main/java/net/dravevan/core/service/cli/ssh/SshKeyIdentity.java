/*
 * Adapts a JSch KeyPair, loaded from an in-memory private key string, to JSch's Identity
 * interface. This lets connect authenticate with a key that is not in a file. Signing, the public
 * key blob, encryption status and passphrase handling are passed straight to the KeyPair. decrypt,
 * getName and clear throw UnsupportedOperationException.
 */
package net.dravevan.core.service.cli.ssh;

import com.jcraft.jsch.Identity;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class SshKeyIdentity implements Identity {

    private final KeyPair keyPair;

    SshKeyIdentity(JSch jSch, String privateKey) throws JSchException {
        // The key text becomes bytes in the platform default charset, and no public key is
        // supplied.
        this.keyPair = KeyPair.load(jSch, privateKey.getBytes(), null);
    }

    @Override
    public boolean setPassphrase(byte[] passphrase) throws JSchException {
        return keyPair.decrypt(passphrase);
    }

    @Override
    public byte[] getPublicKeyBlob() {
        return keyPair.getPublicKeyBlob();
    }

    @Override
    public byte[] getSignature(byte[] data) {
        return keyPair.getSignature(data);
    }

    @Override
    public boolean decrypt() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public String getAlgName() {
        try {
            // The key type name is fetched reflectively through getKeyTypeName, which is made
            // accessible first. The returned bytes become the algorithm name, and any reflection
            // failure is rethrown as a RuntimeException.
            Method method = this.keyPair.getClass().getDeclaredMethod("getKeyTypeName");
            method.setAccessible(true);
            byte[] result = (byte[])method.invoke(keyPair);
            return new String(result);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public boolean isEncrypted() {
        return keyPair.isEncrypted();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Unsupported");
    }
}
