package eb.service;

/**
 * Marks an interface whose methods are called remotely through eb.client.ClientFactory.
 */
public interface Service
{
}
