package eb.io;

/**
 * Marks a model class that travels over the RPC wire (Java serialisation).
 */
public interface Serializable extends java.io.Serializable
{
}
