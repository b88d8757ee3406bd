/*
 * Spring factory bean that builds one Jackson ObjectMapper from injected parts and serves it as a
 * singleton. Spring sets the properties, then calls afterPropertiesSet to build and configure the
 * mapper, and getObject returns whatever that call stored. Setter calls made afterwards have no
 * effect on a mapper already built.
 */
package renlanor.spring.jackson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;

import java.text.DateFormat;
import java.util.List;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class ObjectMapperFactoryBean implements InitializingBean, FactoryBean<ObjectMapper>{
	
	
	/**
	 * Null until afterPropertiesSet runs, so getObject called earlier returns null.
	 */
	private ObjectMapper objectMapper;
	
	DefaultDeserializationContext deserializationContext;


	JsonFactory jsonFactory;

	DefaultSerializerProvider serializerProvider;

	List<DeserializationFeature> disableDeserializationFeatures;

	List<SerializationFeature> disableSerializationFeatures;
	
	/**
	 * Defaults to StandardDateFormat, so dates are written with a colon in the zone offset unless
	 * another format, or null, is injected.
	 */
	DateFormat dateFormat = new StandardDateFormat(); 

	public DefaultDeserializationContext getDeserializationContext() {
		return deserializationContext;
	}


	public void setDeserializationContext(DefaultDeserializationContext deserializationContext) {
		this.deserializationContext = deserializationContext;
	}


	public JsonFactory getJsonFactory() {
		return jsonFactory;
	}


	public void setJsonFactory(JsonFactory jsonFactory) {
		this.jsonFactory = jsonFactory;
	}


	public DefaultSerializerProvider getSerializerProvider() {
		return serializerProvider;
	}


	public void setSerializerProvider(DefaultSerializerProvider serializerProvider) {
		this.serializerProvider = serializerProvider;
	}


	public List<DeserializationFeature> getDisableDeserializationFeatures() {
		return disableDeserializationFeatures;
	}


	public void setDisableDeserializationFeatures(List<DeserializationFeature> disableDeserializationFeatures) {
		this.disableDeserializationFeatures = disableDeserializationFeatures;
	}


	public List<SerializationFeature> getDisableSerializationFeatures() {
		return disableSerializationFeatures;
	}


	public void setDisableSerializationFeatures(List<SerializationFeature> disableSerializationFeatures) {
		this.disableSerializationFeatures = disableSerializationFeatures;
	}


	public DateFormat getDateFormat() {
		return dateFormat;
	}


	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}


	/**
	 * Jackson's constructor fills in its own defaults for any of the three parts left null, so
	 * none of them has to be configured.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		objectMapper = new ObjectMapper(jsonFactory, serializerProvider, deserializationContext);
		// A null dateFormat leaves the mapper on Jackson's default date handling.
		if(dateFormat!=null) {
			objectMapper.setDateFormat(dateFormat);
		}
		

		// Each listed feature is switched off, and a null or empty list changes nothing. Repeated
		// entries are harmless because disabling is idempotent.
		if(disableSerializationFeatures!=null) {
			for( SerializationFeature serializationFeature : disableSerializationFeatures) {
				objectMapper.disable(serializationFeature);
			}
		}

		if(disableDeserializationFeatures != null) {
			for(DeserializationFeature deserializationFeature: disableDeserializationFeatures) {
				objectMapper.disable(deserializationFeature);
			}
		}

	}


	@Override
	public ObjectMapper getObject() throws Exception {
		return objectMapper;
	}


	@Override
	public Class<?> getObjectType() {
		return ObjectMapper.class;
	}


	/**
	 * True because getObject hands out the one mapper held in the objectMapper field rather than
	 * building a new one per call.
	 */
	@Override
	public boolean isSingleton() {
		return true;
	} 
	
	
	
	
}
