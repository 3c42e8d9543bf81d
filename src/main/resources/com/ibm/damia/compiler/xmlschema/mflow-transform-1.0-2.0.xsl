<?xml version="1.0" encoding="UTF-8"?>
<!-- Brings a Damia mashup flow of dialect 1.0 to 2.0 (PurifyXML.migrate): the flow is copied as it is,
     except that the text of METADATA/FLOW-SCHEMA-VERSION becomes 2.0. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="METADATA/FLOW-SCHEMA-VERSION">
    <xsl:copy>2.0</xsl:copy>
  </xsl:template>

</xsl:stylesheet>
