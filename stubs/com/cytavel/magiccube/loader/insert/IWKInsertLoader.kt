// Stand-in for the company's MagicCube dynamic-card engine: loads inserted cards.
package com.cytavel.magiccube.loader.insert

interface IWKInsertLoader
